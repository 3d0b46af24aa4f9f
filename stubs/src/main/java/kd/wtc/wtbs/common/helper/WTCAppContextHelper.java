// Stand-in for the platform type kd.wtc.wtbs.common.helper.WTCAppContextHelper (outside code, not in this repository).
package kd.wtc.wtbs.common.helper;

public class WTCAppContextHelper {
}
