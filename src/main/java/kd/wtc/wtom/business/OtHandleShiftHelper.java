/*
 * Works out which parts of an overtime span lie on the working segments of the shifts it covers,
 * so that an in-shift failure can name the clashing times. A day counts the same way as in the
 * in-shift check (UnifyEntryInShiftService): days without a duty shift or shift, rest shifts, off
 * days and holidays are skipped, and of a shift's segments the break and overtime ones are not
 * counted. Each counted segment contributes its intersection with the span; segments that only
 * touch the span at an end point contribute nothing.
 */
package kd.wtc.wtom.business;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

/**
 * 加班时段与班次的处理
 */
public class OtHandleShiftHelper {

    /**
     * 取加班时段与各工作日班次有效时段（不含休息、加班时段）的交叉部分
     *
     * @param otSpan 加班开始、结束时间
     * @param shifts 加班时段涉及的排班及班次
     * @return 交叉的时段，按排班顺序、班次时段顺序排列；加班时间为空或没有交叉时为空集合
     */
    public static List<Tuples.Tuple2<Date, Date>> getCrossLineByShiftInfo(Tuples.Tuple2<Date, Date> otSpan,
                                                                         List<Tuples.Tuple2<DutyShift, Shift>> shifts) {
        List<Tuples.Tuple2<Date, Date>> result = new ArrayList<>(10);
        // A row without both times (e.g. a by-duration row not yet placed) crosses nothing.
        if (otSpan == null || otSpan.item1 == null || otSpan.item2 == null) {
            return result;
        }
        long otStart = otSpan.item1.getTime();
        long otEnd = otSpan.item2.getTime();
        List<String> unVerifyTypeCodeList = Lists.newArrayList(OutWorkType.BREAK.code, OutWorkType.OT.code);
        for (Tuples.Tuple2<DutyShift, Shift> dutyShiftAndShift : shifts) {
            DutyShift dutyShift = dutyShiftAndShift.item1;
            Shift shift = dutyShiftAndShift.item2;
            if (dutyShift == null || shift == null || shift.isOff()) {
                continue;
            }
            DateAttribute dateAttribute = dutyShift.getDateAttribute();
            if (DateAttribute.OFFDAY == dateAttribute || DateAttribute.HOLIDAY == dateAttribute) {
                continue;
            }
            for (Tuples.Tuple3<String, Date, Date> segment : ApplyUtil.getShiftDetailAbsoluteTime(dutyShift, shift)) {
                if (unVerifyTypeCodeList.contains(segment.item1) || segment.item2 == null || segment.item3 == null) {
                    continue;
                }
                // Example: a work segment 09:00-12:00 and overtime 11:00-13:00 give 11:00-12:00;
                // overtime 12:00-13:00 only touches the segment and gives nothing.
                long crossStart = Math.max(segment.item2.getTime(), otStart);
                long crossEnd = Math.min(segment.item3.getTime(), otEnd);
                if (crossStart < crossEnd) {
                    result.add(new Tuples.Tuple2<>(new Date(crossStart), new Date(crossEnd)));
                }
            }
        }
        return result;
    }
}
