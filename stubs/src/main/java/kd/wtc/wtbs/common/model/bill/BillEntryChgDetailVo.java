// Stand-in for the platform type kd.wtc.wtbs.common.model.bill.BillEntryChgDetailVo (outside code, not in this repository).
package kd.wtc.wtbs.common.model.bill;

public class BillEntryChgDetailVo {
}
