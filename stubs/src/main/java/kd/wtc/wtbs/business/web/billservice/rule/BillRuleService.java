// Stand-in for the platform type kd.wtc.wtbs.business.web.billservice.rule.BillRuleService (outside code, not in this repository).
package kd.wtc.wtbs.business.web.billservice.rule;

public class BillRuleService {
}
