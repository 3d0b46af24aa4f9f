// Stand-in for the platform type kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp (outside code, not in this repository).
package kd.wtc.wtbs.common.model.billservice;

public class BillOptionDutyDateResp {
}
