// Stand-in for the base services' UnifyEntryDutyShiftService: the roster day (duty shift) of each duty date of a bill row; matched by the same step as the shifts.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;

public class UnifyEntryDutyShiftService extends AbstractUnifyEntryService<Map<Date, DutyShift>> {

    public UnifyEntryDutyShiftService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchShift;
    }

    @Override
    protected void matchProcess() {
        new UnifyEntryShiftService(getOperator()).matchProcess();
    }

    @Override
    protected Map<Date, DutyShift> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return mapByDutyDate(getDutyInfos(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null),
                UnifyBillDutyInfoResult::getDutyShift);
    }

    @Override
    protected Map<Date, DutyShift> getResult(long billId, int entryIndex) {
        return mapByDutyDate(getDutyInfos(billId, entryIndex), UnifyBillDutyInfoResult::getDutyShift);
    }
}
