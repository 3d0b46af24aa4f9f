// Stand-in for the platform type kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper (outside code, not in this repository).
package kd.wtc.wtbs.business.mobile;

public class MobileCommonServiceHelper {
}
