// Stand-in for the platform type kd.hr.hbp.common.util.HRStringUtils (outside code, not in this repository).
package kd.hr.hbp.common.util;

public class HRStringUtils {
}
