// Stand-in for the platform SDK's OtRuleResp: the OT plan and rule found for one query, their effective ranges and calculation rows.
package kd.sdk.wtc.wtom.business.common;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class OtRuleResp {

    private OtRuleQuery otRuleQuery;

    private DynamicObject planDy;

    private DynamicObject ruleDy;

    private Date planEffectStart;

    private Date planEffectEnd;

    private Date ruleEffectStart;

    private Date ruleEffectEnd;

    private List<OtRuleCalInfo> otRuleCalInfoParams;

    public void setOtRuleQuery(OtRuleQuery otRuleQuery) {
        this.otRuleQuery = otRuleQuery;
    }

    public void setPlanDy(DynamicObject planDy) {
        this.planDy = planDy;
    }

    public void setRuleDy(DynamicObject ruleDy) {
        this.ruleDy = ruleDy;
    }

    public void setPlanEffectStart(Date planEffectStart) {
        this.planEffectStart = planEffectStart;
    }

    public void setPlanEffectEnd(Date planEffectEnd) {
        this.planEffectEnd = planEffectEnd;
    }

    public void setRuleEffectStart(Date ruleEffectStart) {
        this.ruleEffectStart = ruleEffectStart;
    }

    public void setRuleEffectEnd(Date ruleEffectEnd) {
        this.ruleEffectEnd = ruleEffectEnd;
    }

    public DynamicObject getPlanDy() {
        return planDy;
    }

    public DynamicObject getRuleDy() {
        return ruleDy;
    }

    public Date getPlanEffectStart() {
        return planEffectStart;
    }

    public Date getPlanEffectEnd() {
        return planEffectEnd;
    }

    public List<OtRuleCalInfo> getOtRuleCalInfoParams() {
        return otRuleCalInfoParams;
    }

    public void setOtRuleCalInfoParams(List<OtRuleCalInfo> otRuleCalInfoParams) {
        this.otRuleCalInfoParams = otRuleCalInfoParams;
    }
}
