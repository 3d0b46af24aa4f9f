// Stand-in for the base services' BillOptionalDutyDateService: the duty date (roster day) a time span belongs to, worked out from the roster days around it.
package kd.wtc.wtbs.business.web.billservice.dutyDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Each roster day has a work span: from its shift's first segment start to its last segment end,
 * or, for an off shift or a day without a shift, the instant of its noon. Between two neighbouring
 * roster days the boundary lies halfway from the earlier span's end to the later span's start.
 * A span belongs to the roster day whose part holds its start. When that is not the start's own
 * calendar day, it must be the day before or after, and the start must lie in its work span or
 * the calendar day must have a roster day of its own; the day found must have a shift (else
 * NOSHIFT). A span that reaches into the work span of another roster day, or (when not allowed)
 * lasts over 24 hours, gets CROSSSHIFT. Whether a kind of bill may last over 24 hours is a setting
 * of the host, not known here: it may not.
 */
public class BillOptionalDutyDateService {

    private static final long DAY_MILLIS = 24L * 3600L * 1000L;

    public boolean isAllowCross24Hour(UnifyBillEnum billType) {
        return false;
    }

    /**
     * One answer per request, in the same order.
     */
    public List<BillOptionDutyDateResp> getDutyDate(List<BillOptionDutyDateReq> reqs) {
        List<BillOptionDutyDateResp> resps = new ArrayList<>(reqs.size());
        for (BillOptionDutyDateReq req : reqs) {
            resps.add(getDutyDate(req));
        }
        return resps;
    }

    public BillOptionDutyDateResp getDutyDate(BillOptionDutyDateReq req) {
        BillOptionDutyDateResp resp = new BillOptionDutyDateResp();
        Date start = req.getStartTime();
        Date end = req.getEndTime();
        List<RosterDay> rosterDays = rosterDays(req.getShiftInfo());
        RosterDay owner = ownerOf(rosterDays, start);
        if (owner == null || owner.shift == null) {
            resp.setErrorEnum(ApplyBillDutyDateErrorEnum.NOSHIFT);
            return resp;
        }
        boolean cross = !req.isAllowCross24Hour() && end.getTime() - start.getTime() > DAY_MILLIS;
        for (RosterDay rosterDay : rosterDays) {
            if (rosterDay != owner && rosterDay.working && start.before(rosterDay.spanEnd)
                    && end.after(rosterDay.spanStart)) {
                cross = true;
            }
        }
        if (cross) {
            resp.setErrorEnum(ApplyBillDutyDateErrorEnum.CROSSSHIFT);
            return resp;
        }
        resp.setDutyDate(owner.day);
        return resp;
    }

    /**
     * The roster days of the shift list, one per day (the first given wins), in day order.
     */
    private static List<RosterDay> rosterDays(List<Tuple<DutyShift, Shift>> shiftInfo) {
        Map<Date, RosterDay> byDay = new LinkedHashMap<>(16);
        if (shiftInfo != null) {
            for (Tuple<DutyShift, Shift> dutyShiftAndShift : shiftInfo) {
                DutyShift dutyShift = dutyShiftAndShift.item1;
                if (dutyShift == null || dutyShift.getRosterDate() == null) {
                    continue;
                }
                Date day = WTCDateUtils.getDayStartTime(dutyShift.getRosterDate());
                if (!byDay.containsKey(day)) {
                    byDay.put(day, new RosterDay(day, dutyShift, dutyShiftAndShift.item2));
                }
            }
        }
        List<RosterDay> result = new ArrayList<>(byDay.values());
        result.sort((one, other) -> one.day.compareTo(other.day));
        return result;
    }

    private static RosterDay ownerOf(List<RosterDay> rosterDays, Date time) {
        for (int index = 0; index < rosterDays.size(); index++) {
            RosterDay rosterDay = rosterDays.get(index);
            Date lower = index == 0 ? null : halfway(rosterDays.get(index - 1).spanEnd, rosterDay.spanStart);
            Date upper = index == rosterDays.size() - 1 ? null
                    : halfway(rosterDay.spanEnd, rosterDays.get(index + 1).spanStart);
            if ((lower == null || !time.before(lower)) && (upper == null || time.before(upper))) {
                Date calendarDay = WTCDateUtils.getDayStartTime(time);
                if (rosterDay.day.equals(calendarDay)) {
                    return rosterDay;
                }
                boolean nextDay = Math.abs(rosterDay.day.getTime() - calendarDay.getTime()) <= DAY_MILLIS + 3600L * 1000L;
                boolean inWorkSpan = rosterDay.working && !time.before(rosterDay.spanStart) && time.before(rosterDay.spanEnd);
                return nextDay && (inWorkSpan || hasDay(rosterDays, calendarDay)) ? rosterDay : null;
            }
        }
        return null;
    }

    private static boolean hasDay(List<RosterDay> rosterDays, Date day) {
        for (RosterDay rosterDay : rosterDays) {
            if (rosterDay.day.equals(day)) {
                return true;
            }
        }
        return false;
    }

    private static Date halfway(Date one, Date other) {
        return new Date((one.getTime() + other.getTime()) / 2);
    }

    /**
     * One roster day with its shift and work span.
     */
    private static final class RosterDay {

        private final Date day;
        private final Shift shift;
        private final boolean working;
        private final Date spanStart;
        private final Date spanEnd;

        private RosterDay(Date day, DutyShift dutyShift, Shift shift) {
            this.day = day;
            this.shift = shift;
            List<Tuples.Tuple3<String, Date, Date>> segments = shift == null || shift.isOff() ? null
                    : ApplyUtil.getShiftDetailAbsoluteTime(dutyShift, shift);
            this.working = segments != null && !segments.isEmpty();
            if (working) {
                this.spanStart = segments.get(0).item2;
                this.spanEnd = segments.get(segments.size() - 1).item3;
            } else {
                this.spanStart = new Date(day.getTime() + DAY_MILLIS / 2);
                this.spanEnd = spanStart;
            }
        }
    }
}
