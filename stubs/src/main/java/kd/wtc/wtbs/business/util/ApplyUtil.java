// Stand-in for the base services' ApplyUtil: the schedule (roster days "wts_rosterday" and shift versions "wtbd_shift") is read from the in-memory store, the absolute segments of a roster day's shift computed; getLatestTypeAndRuleCalDy reads the file's latest plan, its rule and the rule's calculation rows from the store.
package kd.wtc.wtbs.business.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryRuleService;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * A roster day row carries its file ("attfile"), its day ("rosterdate", at midnight), its date
 * attribute code ("dateattribute", a DateAttribute code), its date type ("datetype", optional) and
 * the shift version worked ("shift"). A shift version row carries "name", "shifttype" (a ShiftType
 * code), "isoff", "isoffnonplan" and its segments in entry "shiftentry" ("worktype", an OutWorkType
 * code; "startsec"/"endsec", seconds from the roster day's midnight).
 */
public class ApplyUtil {

    public static final String ROSTER_DAY_ENTITY = "wts_rosterday";

    public static final String SHIFT_ENTITY = "wtbd_shift";

    /** The roster days of the files from the day of start to the day of end, with their shift versions. */
    public static DutyShiftResponse getShift(List<Long> attFileBoIds, Date start, Date end) {
        DutyShiftResponse response = new DutyShiftResponse();
        DynamicObject[] rosterDays = new HRBaseServiceHelper(ROSTER_DAY_ENTITY).query("", new QFilter[]{
                new QFilter("attfile", "in", attFileBoIds),
                new QFilter("rosterdate", ">=", WTCDateUtils.getDayStartTime(start)),
                new QFilter("rosterdate", "<=", WTCDateUtils.getDayStartTime(end))});
        Set<Long> shiftVids = new HashSet<>(8);
        for (DynamicObject rosterDay : rosterDays) {
            DutyShift dutyShift = new DutyShift();
            dutyShift.setId(rosterDay.getLong("id"));
            dutyShift.setAttFileBaseBoId(WTCDynamicObjectUtils.getBaseDataId(rosterDay, "attfile"));
            dutyShift.setRosterDate(rosterDay.getDate("rosterdate"));
            for (DateAttribute dateAttribute : DateAttribute.values()) {
                if (dateAttribute.getCode().equals(rosterDay.getString("dateattribute"))) {
                    dutyShift.setDateAttribute(dateAttribute);
                }
            }
            long dateTypeId = WTCDynamicObjectUtils.getBaseDataId(rosterDay, "datetype");
            if (dateTypeId != 0L) {
                dutyShift.setDateTypeModel(new DutyShift.DateTypeModel(dateTypeId));
            }
            long shiftVid = WTCDynamicObjectUtils.getBaseDataId(rosterDay, "shift");
            if (shiftVid != 0L) {
                dutyShift.setShiftVid(shiftVid);
                shiftVids.add(shiftVid);
            }
            response.addDutyShift(dutyShift);
        }
        if (!shiftVids.isEmpty()) {
            for (DynamicObject shiftRow : new HRBaseServiceHelper(SHIFT_ENTITY).query("",
                    new QFilter[]{new QFilter("id", "in", shiftVids)})) {
                response.addShift(toShift(shiftRow));
            }
        }
        return response;
    }

    private static Shift toShift(DynamicObject shiftRow) {
        Shift shift = new Shift();
        shift.setId(shiftRow.getLong("id"));
        shift.setName(shiftRow.getString("name"));
        shift.setShiftType(shiftRow.getString("shifttype"));
        shift.setOff(shiftRow.getBoolean("isoff"));
        shift.setOffNonPlan(shiftRow.getBoolean("isoffnonplan"));
        List<ShiftDetail> details = new ArrayList<>(4);
        for (DynamicObject segment : shiftRow.getDynamicObjectCollection("shiftentry")) {
            ShiftDetail detail = new ShiftDetail();
            detail.setWorkType(segment.getString("worktype"));
            detail.setStartSec(segment.getInt("startsec"));
            detail.setEndSec(segment.getInt("endsec"));
            details.add(detail);
        }
        details.sort(Comparator.comparingInt(ShiftDetail::getStartSec));
        shift.setShiftDetailList(details);
        return shift;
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

    /**
     * OT type id -> the first calculation row of that type in the rule (current row) of the plan
     * (current row) named by the file's latest plan assignment (the one starting last); empty when
     * the file has no plan. Rows without a type are left out.
     */
    public static Map<Long, DynamicObject> getLatestTypeAndRuleCalDy(long attFileBoId, UnifyBillEnum billEnum) {
        Map<Long, DynamicObject> result = new HashMap<>();
        DynamicObject latest = null;
        for (DynamicObject assign : new HRBaseServiceHelper(BillPlanService.ASSIGN_ENTITY).query("",
                new QFilter[]{new QFilter("attfile", "=", attFileBoId)})) {
            Date start = assign.getDate("startdate");
            if (latest == null || start != null && (latest.getDate("startdate") == null
                    || start.after(latest.getDate("startdate")))) {
                latest = assign;
            }
        }
        DynamicObject plan = latest == null ? null : new HRBaseServiceHelper(UnifyEntryRuleService.PLAN_ENTITY)
                .loadSingle(WTCDynamicObjectUtils.getBaseDataId(latest, "otplan"));
        DynamicObject rule = plan == null ? null : new HRBaseServiceHelper(UnifyEntryRuleService.RULE_ENTITY)
                .loadSingle(WTCDynamicObjectUtils.getBaseDataId(plan, UnifyEntryRuleService.RULE_IN_PLAN));
        if (rule == null) {
            return result;
        }
        for (DynamicObject calRow : rule.getDynamicObjectCollection("overworkcalentry")) {
            long otTypeId = WTCDynamicObjectUtils.getBaseDataId(calRow, "ottype");
            if (otTypeId != 0L && !result.containsKey(otTypeId)) {
                result.put(otTypeId, calRow);
            }
        }
        return result;
    }
}
