// Stand-in for the base services' ConditionValidateService: the maker's rule-condition language cannot be known, so a condition's "info" is just its trimmed text ("" for none); a condition without content ("", "{}" or "[]") matches, any other does not (see RuleConditionBillMatchService).
package kd.wtc.wtbs.business.rulecontrol;

public class ConditionValidateService {

    public static String getRuleConditionInfo(String condition) {
        return condition == null ? "" : condition.trim();
    }
}
