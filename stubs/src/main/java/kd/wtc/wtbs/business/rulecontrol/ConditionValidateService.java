// Stand-in for the base services' ConditionValidateService: the maker's rule-condition language cannot be known, so a condition's "info" is just its trimmed text ("" for none); an empty condition matches (see RuleConditionBillMatchService).
package kd.wtc.wtbs.business.rulecontrol;

public class ConditionValidateService {

    public static String getRuleConditionInfo(String condition) {
        return condition == null ? "" : condition.trim();
    }
}
