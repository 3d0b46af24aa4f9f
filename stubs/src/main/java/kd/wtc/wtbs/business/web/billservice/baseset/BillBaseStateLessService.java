// Stand-in for the platform type kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService (outside code, not in this repository).
package kd.wtc.wtbs.business.web.billservice.baseset;

public class BillBaseStateLessService {
}
