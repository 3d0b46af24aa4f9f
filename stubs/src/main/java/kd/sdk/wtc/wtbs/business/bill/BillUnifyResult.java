// Stand-in for the platform type kd.sdk.wtc.wtbs.business.bill.BillUnifyResult (outside code, not in this repository).
package kd.sdk.wtc.wtbs.business.bill;

public class BillUnifyResult {
}
