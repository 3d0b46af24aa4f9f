// Stand-in for the platform type kd.wtc.wtbs.business.web.billservice.shift.BillShiftService (outside code, not in this repository).
package kd.wtc.wtbs.business.web.billservice.shift;

public class BillShiftService {
}
