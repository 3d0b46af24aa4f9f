// Stand-in for the platform type kd.wtc.wtbs.business.bill.batchbill.BatchBillCommonHelper (outside code, not in this repository).
package kd.wtc.wtbs.business.bill.batchbill;

public class BatchBillCommonHelper {
}
