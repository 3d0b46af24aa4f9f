/*
 * Checks the per-row lookups of the OTApplyBillOperator built by OTApplyBillAssemblyResultService.
 * Each test first calls seedFile, which stores an attendance file with a rostered working day and
 * rest day and fills the employee, file and OT type fields that the bill and row helpers then use.
 * The bills are handed together to operatorOf. Each answer is then read by bill id and zero-based
 * row index and is keyed by duty date. This covers duty date, shift, plan, rule, base set and
 * in-shift results, and what is left empty when no shift or no plan exists.
 */
package kd.wtc.wtom.business;

import static kd.wtc.wtom.example.OtSampleData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.ShiftType;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

public class OTApplyBillOperatorTest {

    private static final Date WORK_DAY = day("2024-03-04");

    private static final Date REST_DAY = day("2024-03-05");

    /**
     * Set by seedFile; every test must call seedFile before building bills.
     */
    private long employeeId;

    private long attFileId;

    private long otTypeId;

    @Test
    public void rowsGetDutyDateShiftPlanRuleAndBaseSetOfTheirDay() {
        // With a plan, so plan, rule and base set lookups have something to find.
        long planId = seedFile(true);
        DynamicObject sd = bill(attFileId, employeeId, OtApplyTypeEnum.OT_SD);
        // Starts after the 18:00 end of the working shift, so it belongs to the working day.
        addSdRow(sd, time("2024-03-04 18:30"), time("2024-03-04 20:30"), otTypeId);
        // A morning on the rest day, whose shift has no working segment.
        addSdRow(sd, time("2024-03-05 09:00"), time("2024-03-05 12:00"), otTypeId);
        DynamicObject sc = bill(attFileId, employeeId, OtApplyTypeEnum.OT_SC);
        // A by-duration row names its day directly: two hours on the rest day.
        addScRow(sc, REST_DAY, 2 * HOUR, otTypeId);
        // One operator covers both bills; each answer is picked out by that bill's id.
        OTApplyBillOperator operator = operatorOf(sd, sc);

        long sdId = sd.getLong("id");
        long scId = sc.getLong("id");
        assertEquals(Collections.singletonList(WORK_DAY), operator.getDutyDate(sdId, 0).item1);
        assertEquals(Collections.singletonList(REST_DAY), operator.getDutyDate(sdId, 1).item1);
        assertEquals(Collections.singletonList(REST_DAY), operator.getDutyDate(scId, 0).item1);
        assertEquals("Day", operator.getShift(sdId, 0).get(WORK_DAY).getName());
        assertEquals("Rest", operator.getShift(scId, 0).get(REST_DAY).getName());
        // The plan is found through the file's plan assignment, so its boid is the id that
        // seedFile returned.
        assertEquals(planId, operator.getPlanDy(sdId, 1).get(REST_DAY).getLong("boid"));
        assertEquals(1, operator.getRuleCalDy(scId, 0).get(REST_DAY).getDynamicObjectCollection("overworkcaldetail").size());
        assertTrue(operator.getNeedReason(sdId, 0).get(WORK_DAY));
        // The minimum comes back as a unit string and a count, taken from the base set's minotunit
        // and minotnum.
        Tuple<String, Integer> minOtTime = operator.getMinOTTime(scId, 0).get(REST_DAY);
        assertEquals("hour", minOtTime.item1);
        assertEquals(Integer.valueOf(1), minOtTime.item2);
    }

    @Test
    public void rowOnAWorkingSegmentIsInShiftAndLosesItsDutyDate() {
        seedFile(true);
        DynamicObject sd = bill(attFileId, employeeId, OtApplyTypeEnum.OT_SD);
        // Lies wholly inside the 09:00 to 12:00 working segment, so it is overtime inside the
        // shift.
        addSdRow(sd, time("2024-03-04 10:00"), time("2024-03-04 11:00"), otTypeId);
        addSdRow(sd, time("2024-03-04 12:00"), time("2024-03-04 13:00"), otTypeId);
        OTApplyBillOperator operator = operatorOf(sd);

        long sdId = sd.getLong("id");
        assertFalse(operator.getInShiftOtResult(sdId, 0));
        // A failed in-shift check is reported as the duty date error, and no duty date is given.
        assertEquals(ApplyBillDutyDateErrorEnum.INSHIFTOT, operator.getDutyDate(sdId, 0).item2);
        assertTrue(operator.getDutyDate(sdId, 0).item1.isEmpty());
        // the break segment is not counted
        assertTrue(operator.getInShiftOtResult(sdId, 1));
        assertEquals(Collections.singletonList(WORK_DAY), operator.getDutyDate(sdId, 1).item1);
    }

    @Test
    public void rowOnADayOutsideTheRosterHasNoShift() {
        // The roster covers only the working day and the rest day, so any other day has no
        // schedule.
        seedFile(true);
        DynamicObject sd = bill(attFileId, employeeId, OtApplyTypeEnum.OT_SD);
        // A day past both rostered days.
        addSdRow(sd, time("2024-03-09 09:00"), time("2024-03-09 12:00"), otTypeId);
        OTApplyBillOperator operator = operatorOf(sd);

        long sdId = sd.getLong("id");
        assertEquals(ApplyBillDutyDateErrorEnum.NOSHIFT, operator.getDutyDate(sdId, 0).item2);
        assertTrue(operator.getDutyShiftsRange(sdId, 0).isEmpty());
        // The day without a schedule is listed on its own, so a message can name it.
        assertEquals(Collections.singletonList(day("2024-03-09")), operator.getEachDateWithNoShift(sdId, 0));
    }

    @Test
    public void fileWithoutPlanFindsNoPlanRuleOrBaseSet() {
        // No plan is assigned, but the roster is still seeded.
        seedFile(false);
        DynamicObject sc = bill(attFileId, employeeId, OtApplyTypeEnum.OT_SC);
        addScRow(sc, WORK_DAY, HOUR, otTypeId);
        OTApplyBillOperator operator = operatorOf(sc);

        long scId = sc.getLong("id");
        assertTrue(operator.getAllPlan(attFileId).isEmpty());
        // The duty date still comes from the roster even though no plan exists.
        assertEquals(Collections.singletonList(WORK_DAY), operator.getDutyDate(scId, 0).item1);
        // The plan map keeps the duty date as a key with a null value, while the min-OT-time map
        // below has no entry at all.
        assertTrue(operator.getPlanDy(scId, 0).containsKey(WORK_DAY));
        assertNull(operator.getPlanDy(scId, 0).get(WORK_DAY));
        assertNull(operator.getRuleDy(scId, 0).get(WORK_DAY));
        assertNull(operator.getBaseSetDy(scId, 0).get(WORK_DAY));
        assertTrue(operator.getMinOTTime(scId, 0).isEmpty());
    }

    /**
     * An attendance file with a working day (09:00-18:00, break 12:00-13:00) and the rest day after
     * it, an OT type and, when asked, an OT plan whose base set needs a reason and at least an
     * hour; returns the plan's id (0 without).
     */
    private long seedFile(boolean withPlan) {
        Date start = day("2024-01-01");
        Date end = day("2024-12-31");
        employeeId = employee("E1", "Employee");
        attFileId = attFile(employeeId, start, end);
        // Each array is a segment given as its kind, then its start and end in seconds from
        // midnight. Kind 1 is a working segment and kind 2 the unpaid break, as described above.
        long workShift = shift("Day", ShiftType.NORMALSHIFT.getCode(), false, new int[]{1, 9 * HOUR, 12 * HOUR},
                new int[]{2, 12 * HOUR, 13 * HOUR}, new int[]{1, 13 * HOUR, 18 * HOUR});
        rosterDay(attFileId, WORK_DAY, DateAttribute.WORKDAY, workShift);
        rosterDay(attFileId, REST_DAY, DateAttribute.OFFDAY, shift("Rest", ShiftType.NORMALSHIFT.getCode(), true));
        otTypeId = otType("OT1", "Overtime");
        if (!withPlan) {
            return 0L;
        }
        // Key and value pairs for the base set: a reason is required, and the minimum is one hour.
        long baseSetId = baseSet(start, end, "isneedreason", true, "minotunit", "hour", "minotnum", 1);
        long planId = plan(start, end, rule(start, end, otTypeId, baseSetId, 0L, compenMode("C1", "Pay")));
        assignPlan(attFileId, planId, start, end);
        return planId;
    }

    /**
     * The default UnifyBillApplyAttr applies, and every given bill is assembled in one pass.
     */
    private static OTApplyBillOperator operatorOf(DynamicObject... bills) {
        return new OTApplyBillAssemblyResultService(bills, new UnifyBillApplyAttr()).getOtApplyBillOperator();
    }
}
