// Stand-in for the platform type kd.wtc.wtbs.business.bill.BillCommonService (outside code, not in this repository).
package kd.wtc.wtbs.business.bill;

public class BillCommonService {
}
