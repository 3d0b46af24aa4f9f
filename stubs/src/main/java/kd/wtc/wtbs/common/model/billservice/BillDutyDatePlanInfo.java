// Stand-in for the base services' BillDutyDatePlanInfo: a plan lookup for one attendance file on one date, and the plan found.
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class BillDutyDatePlanInfo {

    private final long attFileBoId;
    private final Date queryDate;
    private DynamicObject planDy;

    public BillDutyDatePlanInfo(long attFileBoId, Date queryDate) {
        this.attFileBoId = attFileBoId;
        this.queryDate = queryDate;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public DynamicObject getPlanDy() {
        return planDy;
    }

    public void setPlanDy(DynamicObject planDy) {
        this.planDy = planDy;
    }
}
