// Stand-in for the base services' UnifyEntryShiftService: the shift of each duty date of a bill row, taken from the row's roster range.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * The step puts on each duty-date info the roster day (duty shift) of that date and its shift;
 * a date without a roster day gets neither.
 */
public class UnifyEntryShiftService extends AbstractUnifyEntryService<Map<Date, Shift>> {

    public UnifyEntryShiftService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchShift;
    }

    @Override
    protected void matchProcess() {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    Date day = WTCDateUtils.getDayStartTime(dutyInfo.getDutyDate());
                    for (Tuple<DutyShift, Shift> dutyShiftAndShift : entryResult.getDutyShiftRange()) {
                        DutyShift dutyShift = dutyShiftAndShift.item1;
                        if (dutyShift != null && day.equals(WTCDateUtils.getDayStartTime(dutyShift.getRosterDate()))) {
                            dutyInfo.setDutyShift(dutyShift);
                            dutyInfo.setShift(dutyShiftAndShift.item2);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected Map<Date, Shift> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return mapByDutyDate(getDutyInfos(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null),
                UnifyBillDutyInfoResult::getShift);
    }

    @Override
    protected Map<Date, Shift> getResult(long billId, int entryIndex) {
        return mapByDutyDate(getDutyInfos(billId, entryIndex), UnifyBillDutyInfoResult::getShift);
    }
}
