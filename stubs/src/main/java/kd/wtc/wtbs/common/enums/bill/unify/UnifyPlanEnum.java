// Stand-in for the base services' plan description of a unify-bill kind: leads to the rule the plan holds.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyPlanEnum {
    OT(UnifyRuleEnum.OT);

    private final UnifyRuleEnum ruleEnum;

    UnifyPlanEnum(UnifyRuleEnum ruleEnum) {
        this.ruleEnum = ruleEnum;
    }

    public UnifyRuleEnum getRuleEnum() {
        return ruleEnum;
    }
}
