/*
 * Finds, for each duty date of an overtime bill entry, the minimum overtime duration allowed. The
 * answer is read from the base set matched for that date: the unit code in minotunit (a
 * TimeUnitEnum code, minute or hour) and the number in minotnum. A date without a base set has no
 * minimum and is left out of the result. The step is chained through the overtime call chain, so
 * the duty dates, rules and base sets are matched before it runs.
 */
package kd.wtc.wtom.business.unifybill.matchcore.afterrulecal;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.AbstractUnifyARCService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtom.business.unifybill.callchain.OtUnifyCallChainService;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;

/**
 * 最小加班时长识别
 */
public class UnifyARCMinOtTimeService extends AbstractUnifyARCService<Map<Date, Tuple<String, Integer>>> {

    /**
     * Base-set field holding the unit code of the minimum duration.
     */
    private static final String MIN_OT_UNIT = "minotunit";

    /**
     * Base-set field holding the number of units of the minimum duration.
     */
    private static final String MIN_OT_NUM = "minotnum";

    public UnifyARCMinOtTimeService(OTApplyBillOperator operator) {
        super(operator);
    }

    @Override
    public OTApplyBillOperator getOperator() {
        return (OTApplyBillOperator) super.getOperator();
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchMinOTTime;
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
    protected Map<Date, Tuple<String, Integer>> getResult(long attFileBoId, Date dutyDateQueryStartTime,
                                                          Date dutyDateQueryEndTime, Long needMatchTypeId) {
        return minOtTimeOf(getDutyInfos(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId));
    }

    @Override
    protected Map<Date, Tuple<String, Integer>> getResult(long billId, int entryIndex) {
        // An index of -1 matches no entry, so the map is empty.
        return minOtTimeOf(getDutyInfos(billId, entryIndex));
    }

    private static Map<Date, Tuple<String, Integer>> minOtTimeOf(List<UnifyBillDutyInfoResult> dutyInfos) {
        Map<Date, Tuple<String, Integer>> result = new LinkedHashMap<>(dutyInfos.size() * 2 + 1);
        for (UnifyBillDutyInfoResult dutyInfo : dutyInfos) {
            DynamicObject baseSet = dutyInfo.getMatchBaseSet();
            if (baseSet != null) {
                result.put(dutyInfo.getDutyDate(), new Tuple<>(baseSet.getString(MIN_OT_UNIT), baseSet.getInt(MIN_OT_NUM)));
            }
        }
        return result;
    }
}
