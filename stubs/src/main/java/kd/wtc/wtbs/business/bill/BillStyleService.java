// Stand-in for the platform type kd.wtc.wtbs.business.bill.BillStyleService (outside code, not in this repository).
package kd.wtc.wtbs.business.bill;

public class BillStyleService {
}
