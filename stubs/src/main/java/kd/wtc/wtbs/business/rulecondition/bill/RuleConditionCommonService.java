// Stand-in for the platform type kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService (outside code, not in this repository).
package kd.wtc.wtbs.business.rulecondition.bill;

public class RuleConditionCommonService {
}
