// Stand-in for the base services' UnifyEntryDutyPlanService: the plan in force on each duty date of a bill row; matched by the same step as the rules.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;

public class UnifyEntryDutyPlanService extends AbstractUnifyEntryService<Map<Date, DynamicObject>> {

    public UnifyEntryDutyPlanService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchRuleInfo;
    }

    @Override
    protected void matchProcess() {
        new UnifyEntryRuleService(getOperator()).matchProcess();
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return mapByDutyDate(getDutyInfos(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null),
                UnifyBillDutyInfoResult::getMatchPlan);
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return mapByDutyDate(getDutyInfos(billId, entryIndex), UnifyBillDutyInfoResult::getMatchPlan);
    }
}
