// Stand-in for the platform type kd.wtc.wtbs.business.bill.batchbill.BatchBillCheckDispatchService (outside code, not in this repository).
package kd.wtc.wtbs.business.bill.batchbill;

public class BatchBillCheckDispatchService {
}
