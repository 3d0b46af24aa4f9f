// Stand-in for the base services' UnifyEntryShiftRangeService: the roster days (duty shift, shift) around each bill row, from two days before its span to two days after.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class UnifyEntryShiftRangeService extends AbstractUnifyEntryService<List<Tuple<DutyShift, Shift>>> {

    /**
     * Days of roster read on each side of a row's span.
     */
    private static final int RANGE_DAYS = 2;

    public UnifyEntryShiftRangeService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchDutyShiftsRange;
    }

    @Override
    protected void matchProcess() {
        List<BillShiftParam> shiftParams = new ArrayList<>(16);
        List<UnifyBillEntryResult> entryResults = new ArrayList<>(16);
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                Date from = WTCDateUtils.addDays(WTCDateUtils.getDayStartTime(entryResult.getDutyDateQueryStartTime()),
                        -RANGE_DAYS);
                Date to = WTCDateUtils.addDays(WTCDateUtils.getDayStartTime(entryResult.getDutyDateQueryEndTime()),
                        RANGE_DAYS);
                shiftParams.add(new BillShiftParam(billResult.getAttFileBoId(), from, to));
                entryResults.add(entryResult);
            }
        }
        new BillShiftService().fillShiftInfo(shiftParams);
        for (int index = 0; index < entryResults.size(); index++) {
            List<Tuple<DutyShift, Shift>> range = new ArrayList<>(8);
            for (Tuples.Tuple2<DutyShift, Shift> dutyShiftAndShift : shiftParams.get(index).getDutyShiftAndShift()) {
                range.add(new Tuple<>(dutyShiftAndShift.item1, dutyShiftAndShift.item2));
            }
            entryResults.get(index).setDutyShiftRange(range);
        }
    }

    @Override
    protected List<Tuple<DutyShift, Shift>> getResult(long attFileBoId, Date dutyDateQueryStartTime,
                                                      Date dutyDateQueryEndTime) {
        return rangeOf(UnifyBillCommonHelper.matchEntryInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime,
                getBillInfoContext().getBillResult()));
    }

    @Override
    protected List<Tuple<DutyShift, Shift>> getResult(long billId, int entryIndex) {
        return rangeOf(UnifyBillCommonHelper.matchEntryInfo(billId, entryIndex, getBillInfoContext().getBillResult()));
    }

    private static List<Tuple<DutyShift, Shift>> rangeOf(UnifyBillEntryResult entryResult) {
        return entryResult == null ? Collections.emptyList() : entryResult.getDutyShiftRange();
    }
}
