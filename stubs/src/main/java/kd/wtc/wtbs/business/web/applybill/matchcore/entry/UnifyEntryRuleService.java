// Stand-in for the base services' UnifyEntryRuleService: the plan of the attendance file in force on each duty date of a bill row, and the rule that plan names, read from the in-memory store.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/**
 * The plan on a duty date is the one the file's plan assignment in force names, in its version in
 * force on that date (BillPlanService). The one kind of bill these stand-ins serve is OT: its plans
 * are "wtp_otplan" and name their rule in the field "overworkrule"; the rule is the version of that
 * "wtp_overworkrule" in force on the date.
 */
public class UnifyEntryRuleService extends AbstractUnifyEntryService<Map<Date, DynamicObject>> {

    public static final String PLAN_ENTITY = "wtp_otplan";

    public static final String RULE_ENTITY = "wtp_overworkrule";

    public static final String RULE_IN_PLAN = "overworkrule";

    public UnifyEntryRuleService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchRuleInfo;
    }

    @Override
    protected void matchProcess() {
        BillPlanService planService = BillPlanService.getInstance();
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    DynamicObject plan = planService.getPlanByDate(billResult.getAttFileBoId(), dutyInfo.getDutyDate(),
                            PLAN_ENTITY);
                    dutyInfo.setMatchPlan(plan);
                    dutyInfo.setMatchRule(plan == null ? null : UnifyBillCommonHelper.getHisDyByDate(RULE_ENTITY,
                            WTCDynamicObjectUtils.getBaseDataId(plan, RULE_IN_PLAN), dutyInfo.getDutyDate()));
                }
            }
        }
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return mapByDutyDate(getDutyInfos(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null),
                UnifyBillDutyInfoResult::getMatchRule);
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return mapByDutyDate(getDutyInfos(billId, entryIndex), UnifyBillDutyInfoResult::getMatchRule);
    }
}
