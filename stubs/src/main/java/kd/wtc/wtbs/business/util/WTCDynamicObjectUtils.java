// Stand-in for the platform type kd.wtc.wtbs.business.util.WTCDynamicObjectUtils (outside code, not in this repository).
package kd.wtc.wtbs.business.util;

public class WTCDynamicObjectUtils {
}
