// Stand-in for the platform type kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService (outside code, not in this repository).
package kd.wtc.wtbs.business.web.billservice.dutyDate;

public class BillOptionalDutyDateService {
}
