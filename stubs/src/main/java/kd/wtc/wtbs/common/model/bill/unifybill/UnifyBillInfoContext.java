// Stand-in for the platform type kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext (outside code, not in this repository).
package kd.wtc.wtbs.common.model.bill.unifybill;

public class UnifyBillInfoContext {
}
