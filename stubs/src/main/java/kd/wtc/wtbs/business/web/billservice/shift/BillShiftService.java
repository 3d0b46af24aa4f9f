// Stand-in for the base services' BillShiftService: fills each shift request with the file's roster days (duty shift, shift) from its start to its end day.
package kd.wtc.wtbs.business.web.billservice.shift;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * A day without a roster day is left out; a roster day whose shift version is not found comes
 * with a null shift.
 */
public class BillShiftService {

    public void fillShiftInfo(List<BillShiftParam> shiftParams) {
        for (BillShiftParam shiftParam : shiftParams) {
            Long attFileBoId = shiftParam.getAttFileBoId();
            DutyShiftResponse response = ApplyUtil.getShift(Collections.singletonList(attFileBoId),
                    shiftParam.getStartDate(), shiftParam.getEndDate());
            List<Tuples.Tuple2<DutyShift, Shift>> dutyShiftAndShift = new ArrayList<>(8);
            Date last = WTCDateUtils.getDayStartTime(shiftParam.getEndDate());
            for (Date day = WTCDateUtils.getDayStartTime(shiftParam.getStartDate()); !day.after(last);
                 day = WTCDateUtils.addDays(day, 1)) {
                Optional<DutyShift> dutyShift = response.getDutyShift(attFileBoId, day);
                if (dutyShift.isPresent()) {
                    dutyShiftAndShift.add(new Tuples.Tuple2<>(dutyShift.get(),
                            response.getShiftHisData(dutyShift.get().getShiftVid()).orElse(null)));
                }
            }
            shiftParam.setDutyShiftAndShift(dutyShiftAndShift);
        }
    }
}
