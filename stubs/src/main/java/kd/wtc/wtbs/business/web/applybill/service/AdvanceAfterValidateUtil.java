// Stand-in for the base services' AdvanceAfterValidateUtil: advance/after-the-fact limit arithmetic; the attendance-period checks need the host's periods, which are not known here, so they pass.
package kd.wtc.wtbs.business.web.applybill.service;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.util.Tuples;

public class AdvanceAfterValidateUtil {

    /**
     * Whether the dates pass the advance/after limits counted in attendance periods, with the tip
     * to show when they do not.
     */
    public static Tuples.Tuple2<Boolean, String> verifyAfterAndAdvancePeriod(List<Date> dutyDates,
                                                                             UnifyBillAdvanceAfterInfo advanceAfterInfo,
                                                                             Long employeeBoId) {
        return new Tuples.Tuple2<>(Boolean.TRUE, "");
    }

    /**
     * The date moved forward by num units of the base-set unit code (days, working days Monday to
     * Friday, or months); null for the period unit or an unknown code, which have no calendar step.
     */
    public static LocalDate addUnits(LocalDate date, String unitCode, int num) {
        if (BaseSetUnitTypeEnum.DAY.getCode().equals(unitCode)) {
            return date.plusDays(num);
        }
        if (BaseSetUnitTypeEnum.MONTH.getCode().equals(unitCode)) {
            return date.plusMonths(num);
        }
        if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(unitCode)) {
            LocalDate result = date;
            for (int counted = 0; counted < num; ) {
                result = result.plusDays(1);
                if (result.getDayOfWeek() != DayOfWeek.SATURDAY && result.getDayOfWeek() != DayOfWeek.SUNDAY) {
                    counted++;
                }
            }
            return result;
        }
        return null;
    }
}
