// Stand-in for the platform type kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator (outside code, not in this repository).
package kd.wtc.wtbs.business.web.applybill.operatecore;

public class WtcAbstractUnityBillOperator {
}
