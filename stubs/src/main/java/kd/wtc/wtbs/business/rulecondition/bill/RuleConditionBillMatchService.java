// Stand-in for the platform type kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService (outside code, not in this repository).
package kd.wtc.wtbs.business.rulecondition.bill;

public class RuleConditionBillMatchService {
}
