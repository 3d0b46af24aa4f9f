// Stand-in for the platform type kd.wtc.wtbs.business.web.billservice.common.BillSetCommonService (outside code, not in this repository).
package kd.wtc.wtbs.business.web.billservice.common;

public class BillSetCommonService {
}
