// Stand-in for the base services' rule-calc entry description of a unify-bill kind: the field of a rule-calc row holding its policy.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyRuleCalEntryEnum {
    OT("otsystem");

    private final String attPolicy;

    UnifyRuleCalEntryEnum(String attPolicy) {
        this.attPolicy = attPolicy;
    }

    public String getAttPolicy() {
        return attPolicy;
    }
}
