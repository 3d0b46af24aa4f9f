// Stand-in for the platform type kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval (outside code, not in this repository).
package kd.wtc.wtbs.business.rulecondition;

public class RuleConditionRetrieval {
}
