// Stand-in for the platform type kd.wtc.wtbs.common.constants.WTCBillConstans (outside code, not in this repository).
package kd.wtc.wtbs.common.constants;

public class WTCBillConstans {
}
