// Stand-in for the base services' UnifyBillEnum: bill kinds of the unify-bill framework, each leading to its plan/rule/rule-calc description.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyBillEnum {
    OT(UnifyPlanEnum.OT);

    private final UnifyPlanEnum unifyPlanEnum;

    UnifyBillEnum(UnifyPlanEnum unifyPlanEnum) {
        this.unifyPlanEnum = unifyPlanEnum;
    }

    public UnifyPlanEnum getUnifyPlanEnum() {
        return unifyPlanEnum;
    }
}
