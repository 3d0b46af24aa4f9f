// Stand-in for the platform type kd.wtc.wtbs.business.util.ApplyUtil (outside code, not in this repository).
package kd.wtc.wtbs.business.util;

public class ApplyUtil {
}
