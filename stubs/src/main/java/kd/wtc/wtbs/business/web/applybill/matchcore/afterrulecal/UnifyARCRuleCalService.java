// Stand-in for the base services' UnifyARCRuleCalService: the rule calculation row applying to each duty date of a bill row (the rule's row for the row's type).
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/**
 * The one kind of bill these stand-ins serve is OT: its rule keeps its calculation rows in
 * "overworkcalentry", each for the type in "ottype" (an empty type serves every type). The rows'
 * rule conditions are written in the host's rule language, which cannot be known here: a
 * condition does not exclude a row.
 */
public class UnifyARCRuleCalService extends AbstractUnifyARCService<Map<Date, DynamicObject>> {

    private static final String CAL_ENTRY = "overworkcalentry";

    private static final String TYPE_KEY = "ottype";

    public UnifyARCRuleCalService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchRuleCalInfo;
    }

    @Override
    protected void matchProcess() {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    dutyInfo.setMatchRuleCal(calRowOf(dutyInfo.getMatchRule(), entryResult.getTypeId()));
                }
            }
        }
    }

    private static DynamicObject calRowOf(DynamicObject rule, long typeId) {
        if (rule == null) {
            return null;
        }
        for (DynamicObject calRow : rule.getDynamicObjectCollection(CAL_ENTRY)) {
            long rowTypeId = calRow.getLong(TYPE_KEY + ".id");
            if (rowTypeId == typeId || rowTypeId == 0L) {
                return calRow;
            }
        }
        return null;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                                                 Long needMatchTypeId) {
        return mapByDutyDate(getDutyInfos(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId),
                UnifyBillDutyInfoResult::getMatchRuleCal);
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return mapByDutyDate(getDutyInfos(billId, entryIndex), UnifyBillDutyInfoResult::getMatchRuleCal);
    }
}
