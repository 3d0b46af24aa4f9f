// Stand-in for the platform type kd.wtc.wtbs.common.bill.BillQueryParam (outside code, not in this repository).
package kd.wtc.wtbs.common.bill;

public class BillQueryParam {
}
