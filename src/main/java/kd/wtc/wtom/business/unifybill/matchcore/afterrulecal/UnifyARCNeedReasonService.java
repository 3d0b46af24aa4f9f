/*
 * Decides, for each duty date of an overtime bill entry, whether the applicant must give an
 * overtime reason. The answer is read from the base set matched for that date: its isneedreason
 * flag. A date without a base set needs no reason. The step is chained through the overtime call
 * chain, so the duty dates, rules and base sets are matched before it runs.
 */
package kd.wtc.wtom.business.unifybill.matchcore.afterrulecal;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.AbstractUnifyARCService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtom.business.unifybill.callchain.OtUnifyCallChainService;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;

/**
 * 加班原因必录识别
 */
public class UnifyARCNeedReasonService extends AbstractUnifyARCService<Map<Date, Boolean>> {

    /**
     * Base-set flag saying an overtime reason is required.
     */
    private static final String NEED_REASON = "isneedreason";

    public UnifyARCNeedReasonService(OTApplyBillOperator operator) {
        super(operator);
    }

    @Override
    public OTApplyBillOperator getOperator() {
        return (OTApplyBillOperator) super.getOperator();
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchNeedReason;
    }

    @Override
    protected UnifyCallChainService choseCallChainService() {
        return new OtUnifyCallChainService(getOperator());
    }

    @Override
    protected void matchProcess() {
        // The base sets the answer is read from are already on every duty date once the chain has
        // run, so nothing more is stored here.
    }

    @Override
    protected Map<Date, Boolean> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                                           Long needMatchTypeId) {
        return needReasonOf(getDutyInfos(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId));
    }

    @Override
    protected Map<Date, Boolean> getResult(long billId, int entryIndex) {
        // An index of -1 matches no entry, so the map is empty.
        return needReasonOf(getDutyInfos(billId, entryIndex));
    }

    private static Map<Date, Boolean> needReasonOf(List<UnifyBillDutyInfoResult> dutyInfos) {
        return mapByDutyDate(dutyInfos, dutyInfo -> {
            DynamicObject baseSet = dutyInfo.getMatchBaseSet();
            return baseSet != null && baseSet.getBoolean(NEED_REASON);
        });
    }
}
