// Stand-in for the platform SDK's OtRuleCalInfo: one calculation row of an OT rule with the base setting and change setting in force.
package kd.sdk.wtc.wtom.business.common;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class OtRuleCalInfo {

    private DynamicObject ruleEntryCalDy;

    private DynamicObject baseSetDy;

    private DynamicObject otChangeDy;

    private Date baseSetEffectStart;

    private Date baseSetEffectEnd;

    public DynamicObject getRuleEntryCalDy() {
        return ruleEntryCalDy;
    }

    public void setRuleEntryCalDy(DynamicObject ruleEntryCalDy) {
        this.ruleEntryCalDy = ruleEntryCalDy;
    }

    public DynamicObject getBaseSetDy() {
        return baseSetDy;
    }

    public void setBaseSetDy(DynamicObject baseSetDy) {
        this.baseSetDy = baseSetDy;
    }

    public DynamicObject getOtChangeDy() {
        return otChangeDy;
    }

    public void setOtChangeDy(DynamicObject otChangeDy) {
        this.otChangeDy = otChangeDy;
    }

    public void setBaseSetEffectStart(Date baseSetEffectStart) {
        this.baseSetEffectStart = baseSetEffectStart;
    }

    public void setBaseSetEffectEnd(Date baseSetEffectEnd) {
        this.baseSetEffectEnd = baseSetEffectEnd;
    }
}
