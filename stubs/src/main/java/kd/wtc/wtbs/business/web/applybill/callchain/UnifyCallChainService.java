// Stand-in for the platform type kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService (outside code, not in this repository).
package kd.wtc.wtbs.business.web.applybill.callchain;

public class UnifyCallChainService {
}
