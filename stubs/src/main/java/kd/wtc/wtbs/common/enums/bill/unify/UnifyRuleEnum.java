// Stand-in for the base services' rule description of a unify-bill kind: leads to the rule's calc entry.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyRuleEnum {
    OT(UnifyRuleCalEntryEnum.OT);

    private final UnifyRuleCalEntryEnum unifyRuleCalEntryEnum;

    UnifyRuleEnum(UnifyRuleCalEntryEnum unifyRuleCalEntryEnum) {
        this.unifyRuleCalEntryEnum = unifyRuleCalEntryEnum;
    }

    public UnifyRuleCalEntryEnum getUnifyRuleCalEntryEnum() {
        return unifyRuleCalEntryEnum;
    }
}
