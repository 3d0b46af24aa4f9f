// Stand-in for the base services' ApplyUtil: the absolute segments of a roster day's shift are computed here; the schedule and rule lookups (getShift, getLatestTypeAndRuleCalDy) answer plainly for now: an empty schedule and no rules.
package kd.wtc.wtbs.business.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.Tuples;

public class ApplyUtil {

    /** The roster days and shifts of the files in [start, end]; empty for now (no schedule store is read yet). */
    public static DutyShiftResponse getShift(List<Long> attFileBoIds, Date start, Date end) {
        return new DutyShiftResponse();
    }

    /**
     * The segments of the shift worked on the roster day, as (work type code, absolute start,
     * absolute end), ordered by start; the roster date is the check date. Empty when either is missing.
     */
    public static List<Tuples.Tuple3<String, Date, Date>> getShiftDetailAbsoluteTime(DutyShift dutyShift, Shift shift) {
        if (dutyShift == null || shift == null || dutyShift.getRosterDate() == null
                || shift.getShiftDetailList() == null) {
            return new ArrayList<>();
        }
        List<Tuples.Tuple3<String, Date, Date>> result = new ArrayList<>();
        for (ShiftDetail detail : shift.getShiftDetailList()) {
            if (detail == null) {
                continue;
            }
            detail.setCheckDate(dutyShift.getRosterDate());
            result.add(new Tuples.Tuple3<>(detail.getWorkType(), detail.getAbsoluteShiftStartDate(),
                    detail.getAbsoluteShiftEndDate()));
        }
        result.sort(Comparator.comparing((Tuples.Tuple3<String, Date, Date> t) -> t.item2,
                Comparator.nullsLast(Comparator.naturalOrder())));
        return result;
    }

    /** OT type id -> the latest rule-calc row of that type for the file; empty for now (no rule store is read yet). */
    public static Map<Long, DynamicObject> getLatestTypeAndRuleCalDy(long attFileBoId, UnifyBillEnum billEnum) {
        return new HashMap<>();
    }
}
