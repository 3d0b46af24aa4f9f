// Stand-in for the platform type kd.wtc.wtbs.common.util.SystemParamQueryUtil (outside code, not in this repository).
package kd.wtc.wtbs.common.util;

public class SystemParamQueryUtil {
}
