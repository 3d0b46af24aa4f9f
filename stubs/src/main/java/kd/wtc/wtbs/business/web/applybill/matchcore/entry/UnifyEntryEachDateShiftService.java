// Stand-in for the base services' UnifyEntryEachDateShiftService: the days of a bill row's span that have no shift in the row's roster range.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * The answer is read off the roster range the matchDutyShiftsRange step stored on the row, so the
 * step itself only needs its prerequisites to have run.
 */
public class UnifyEntryEachDateShiftService extends AbstractUnifyEntryService<List<Date>> {

    public UnifyEntryEachDateShiftService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchEachDateShift;
    }

    @Override
    protected void matchProcess() {
        // nothing to store: the roster range is already on every row
    }

    @Override
    protected List<Date> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return datesWithNoShift(UnifyBillCommonHelper.matchEntryInfo(attFileBoId, dutyDateQueryStartTime,
                dutyDateQueryEndTime, getBillInfoContext().getBillResult()));
    }

    @Override
    protected List<Date> getResult(long billId, int entryIndex) {
        return datesWithNoShift(UnifyBillCommonHelper.matchEntryInfo(billId, entryIndex,
                getBillInfoContext().getBillResult()));
    }

    /**
     * Each day (at day start) from the span's first to its last day that has no roster day with a
     * shift.
     */
    private static List<Date> datesWithNoShift(UnifyBillEntryResult entryResult) {
        List<Date> result = new ArrayList<>(4);
        if (entryResult == null) {
            return result;
        }
        Date last = WTCDateUtils.getDayStartTime(entryResult.getDutyDateQueryEndTime());
        for (Date day = WTCDateUtils.getDayStartTime(entryResult.getDutyDateQueryStartTime()); !day.after(last);
             day = WTCDateUtils.addDays(day, 1)) {
            boolean hasShift = false;
            for (Tuple<DutyShift, Shift> dutyShiftAndShift : entryResult.getDutyShiftRange()) {
                if (dutyShiftAndShift.item1 != null && dutyShiftAndShift.item2 != null
                        && day.equals(WTCDateUtils.getDayStartTime(dutyShiftAndShift.item1.getRosterDate()))) {
                    hasShift = true;
                    break;
                }
            }
            if (!hasShift) {
                result.add(day);
            }
        }
        return result;
    }
}
