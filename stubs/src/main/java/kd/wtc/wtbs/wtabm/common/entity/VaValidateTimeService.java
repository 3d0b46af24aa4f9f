// Stand-in for the leave module's answer of the leave taken by attendance files in a date range, read from the in-memory store ("wtabm_vaapply"); plain: every stored leave row counts, and a leave belongs to the roster day of the day it starts on.
package kd.wtc.wtbs.wtabm.common.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * A leave row carries "billno", "attfile" (the attendance file's boid), "employee", "starttime",
 * "endtime" and "vatimesec" (the leave's seconds).
 */
public class VaValidateTimeService {

    public static final String VA_ENTITY = "wtabm_vaapply";

    /**
     * The leave of the files that lies in the days from start to end (both inclusive), by employee
     * id. Each leave's duty shift is the roster day among the given shifts of its file on the day
     * it starts; leave on a day the shifts do not cover is not answered.
     */
    public Map<Long, List<VaValidateTimeRspModel>> getVaTime(Collection<Long> attFileBoIds, Date start, Date end,
            List<Tuples.Tuple2<DutyShift, Shift>> shiftInfo) {
        if (attFileBoIds == null || attFileBoIds.isEmpty() || start == null || end == null) {
            return Collections.emptyMap();
        }
        DynamicObject[] rows = new HRBaseServiceHelper(VA_ENTITY).query("", new QFilter[]{
                new QFilter("attfile", "in", attFileBoIds),
                new QFilter("starttime", "<", WTCDateUtils.addDays(WTCDateUtils.getDayStartTime(end), 1)),
                new QFilter("endtime", ">", WTCDateUtils.getDayStartTime(start))});
        Map<Long, List<VaValidateTimeRspModel>> result = new HashMap<>(16);
        for (DynamicObject row : rows) {
            DutyShift dutyShift = findDutyShift(WTCDynamicObjectUtils.getBaseDataId(row, "attfile"),
                    row.getDate("starttime"), shiftInfo);
            if (dutyShift == null) {
                continue;
            }
            VaValidateTimeRspModel model = new VaValidateTimeRspModel();
            model.setStartDate(row.getDate("starttime"));
            model.setEndDate(row.getDate("endtime"));
            model.setVaTimeSec(BigDecimal.valueOf(row.getLong("vatimesec")));
            model.setBillId(row.getLong("id"));
            model.setBillNo(row.getString("billno"));
            model.setDutyShift(dutyShift);
            result.computeIfAbsent(WTCDynamicObjectUtils.getBaseDataId(row, "employee"), k -> new ArrayList<>(4))
                    .add(model);
        }
        return result;
    }

    private static DutyShift findDutyShift(long attFileBoId, Date leaveStart, List<Tuples.Tuple2<DutyShift, Shift>> shiftInfo) {
        if (shiftInfo == null) {
            return null;
        }
        Date day = WTCDateUtils.getDayStartTime(leaveStart);
        for (Tuples.Tuple2<DutyShift, Shift> shift : shiftInfo) {
            DutyShift dutyShift = shift.item1;
            if (dutyShift != null && dutyShift.getAttFileBaseBoId() != null
                    && dutyShift.getAttFileBaseBoId() == attFileBoId && dutyShift.getRosterDate() != null
                    && day.equals(WTCDateUtils.getDayStartTime(dutyShift.getRosterDate()))) {
                return dutyShift;
            }
        }
        return null;
    }
}
