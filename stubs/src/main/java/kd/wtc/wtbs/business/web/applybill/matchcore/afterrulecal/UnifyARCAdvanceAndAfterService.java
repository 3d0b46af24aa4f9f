// Stand-in for the platform type kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCAdvanceAndAfterService (outside code, not in this repository).
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

public class UnifyARCAdvanceAndAfterService {
}
