// Stand-in for the platform type kd.wtc.wtbs.common.model.bill.BillSystemParam (outside code, not in this repository).
package kd.wtc.wtbs.common.model.bill;

public class BillSystemParam {
}
