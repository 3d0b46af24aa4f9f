// Stand-in for the base services' UnifyEntryRuleService: the plan of the attendance file in force on each duty date of a bill row, and the rule that plan names.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/**
 * The plans come from the operator's plans of the file, each valid from "startdate" to "enddate"
 * (inclusive, a missing bound open). The one kind of bill these stand-ins serve is OT, whose plan
 * names its rule in the field "overworkrule".
 */
public class UnifyEntryRuleService extends AbstractUnifyEntryService<Map<Date, DynamicObject>> {

    private static final String RULE_IN_PLAN = "overworkrule";

    public UnifyEntryRuleService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchRuleInfo;
    }

    @Override
    protected void matchProcess() {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            List<DynamicObject> plans = getOperator().getAllPlan(billResult.getAttFileBoId());
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    DynamicObject plan = planInForce(plans, dutyInfo.getDutyDate());
                    dutyInfo.setMatchPlan(plan);
                    dutyInfo.setMatchRule(plan == null ? null : plan.getDynamicObject(RULE_IN_PLAN));
                }
            }
        }
    }

    private static DynamicObject planInForce(List<DynamicObject> plans, Date date) {
        for (DynamicObject plan : plans) {
            Date start = plan.getDate("startdate");
            Date end = plan.getDate("enddate");
            if ((start == null || !start.after(date)) && (end == null || !end.before(date))) {
                return plan;
            }
        }
        return null;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return mapByDutyDate(UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, dutyDateQueryStartTime,
                dutyDateQueryEndTime, null, getBillInfoContext().getBillResult()), UnifyBillDutyInfoResult::getMatchRule);
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return mapByDutyDate(getDutyInfos(billId, entryIndex), UnifyBillDutyInfoResult::getMatchRule);
    }
}
