// Stand-in for the platform type kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult (outside code, not in this repository).
package kd.wtc.wtbs.common.model.bill.unifybill;

public class UnifyBillResult {
}
