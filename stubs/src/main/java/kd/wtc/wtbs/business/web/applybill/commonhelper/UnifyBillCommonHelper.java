// Stand-in for the platform type kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper (outside code, not in this repository).
package kd.wtc.wtbs.business.web.applybill.commonhelper;

public class UnifyBillCommonHelper {
}
