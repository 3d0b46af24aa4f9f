// Stand-in for the platform type kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo (outside code, not in this repository).
package kd.wtc.wtbs.common.bill.batchbill;

public class BatchBillCheckVo {
}
