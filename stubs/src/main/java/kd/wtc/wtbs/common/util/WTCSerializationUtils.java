// Stand-in for the platform type kd.wtc.wtbs.common.util.WTCSerializationUtils (outside code, not in this repository).
package kd.wtc.wtbs.common.util;

public class WTCSerializationUtils {
}
