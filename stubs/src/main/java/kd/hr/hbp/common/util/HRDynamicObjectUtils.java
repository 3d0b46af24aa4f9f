// Stand-in for the platform type kd.hr.hbp.common.util.HRDynamicObjectUtils (outside code, not in this repository).
package kd.hr.hbp.common.util;

public class HRDynamicObjectUtils {
}
