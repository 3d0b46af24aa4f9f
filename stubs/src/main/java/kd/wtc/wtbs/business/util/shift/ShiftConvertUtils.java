// Stand-in for the platform type kd.wtc.wtbs.business.util.shift.ShiftConvertUtils (outside code, not in this repository).
package kd.wtc.wtbs.business.util.shift;

public class ShiftConvertUtils {
}
