// Stand-in for the platform type kd.wtc.wtbs.common.util.third.util.ArrayUtils (outside code, not in this repository).
package kd.wtc.wtbs.common.util.third.util;

public class ArrayUtils {
}
