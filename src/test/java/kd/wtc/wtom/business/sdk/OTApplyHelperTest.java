/*
 * Exercises the overtime SDK helper against one seeded employee: it covers applied duration, time
 * buckets for by-duration bills, validation, duty dates and the OT rule in force. Each test calls
 * seed() first, which stores fresh data and records the ids that the assertions compare against.
 * The sd and sc helpers build unsaved bills for that file. Results are matched to bills by object
 * identity. Failure codes are read from error info keyed by row index; a bill-level error, such as
 * an unknown attendance file, sits under key -1.
 */
package kd.wtc.wtom.business.sdk;

import static kd.wtc.wtom.example.OtSampleData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtbs.business.bill.BillUnifyResult;
import kd.sdk.wtc.wtom.business.common.OtRuleCalInfo;
import kd.sdk.wtc.wtom.business.common.OtRuleQuery;
import kd.sdk.wtc.wtom.business.common.OtRuleResp;
import kd.sdk.wtc.wtom.business.common.OtStandardDutyDateQuery;
import kd.sdk.wtc.wtom.business.validate.OtBillValidateResult;
import kd.wtc.wtbs.common.enums.ShiftType;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

public class OTApplyHelperTest {

    private final OTApplyHelper helper = new OTApplyHelper();

    /**
     * Set by seed(); every bill built by sd or sc points to this attendance file.
     */
    private long fileId;

    private long employeeId;

    private long otTypeId;

    /**
     * Compared with the boid of the base set returned in the rule calculation info.
     */
    private long baseSetId;

    /**
     * Compared with the boid of the change set returned in the rule calculation info.
     */
    private long changeSetId;

    /**
     * Compared with the boid of the plan that fillOTRuleInfo resolves.
     */
    private long planId;

    @Test
    public void applyTimeOfAGoodRowIsWrittenBackAndARowEndingBeforeItStartsFails() {
        seed();
        DynamicObject good = sd("2024-03-04 18:30", "2024-03-04 20:30");
        DynamicObject reversed = sd("2024-03-05 19:00", "2024-03-05 18:00");

        List<BillUnifyResult> results = helper.getOtApplyTime(Arrays.asList(good, reversed));

        assertTrue(result(results, good).isSuccess());
        // 18:30 to 20:30 is two hours, and the helper writes 7200 into intottime, so the applied
        // time is stored in seconds.
        assertEquals(7200, good.getDynamicObjectCollection("sdentry").get(0).getInt("intottime"));
        // The reversed row runs from 19:00 back to 18:00, so row 0 fails with the LARGERTIME
        // check.
        assertEquals(OTCheckTypeEnum.LARGERTIME.getCheckType(), failCode(result(results, reversed), 0));
    }

    @Test
    public void timeBucketPlacesTheHoursOnTheRestDay() {
        seed();
        DynamicObject sc = sc("2024-03-02");

        assertTrue(helper.getOtTimeBucket(Collections.singletonList(sc)).get(0).isSuccess());

        // 03-02 is a rest day whose shift starts at 09:00, so the two hours of the by-duration row
        // are placed at 09:00-11:00.
        DynamicObject row = sc.getDynamicObjectCollection("scentry").get(0);
        assertEquals(time("2024-03-02 09:00"), row.getDate("otdstarttime"));
        assertEquals(time("2024-03-02 11:00"), row.getDate("otdendtime"));
    }

    @Test
    public void validationWritesTheDutyDateOfAGoodBillAndReportsABadOne() {
        seed();
        DynamicObject good = sd("2024-03-04 18:30", "2024-03-04 20:30");
        DynamicObject reversed = sd("2024-03-05 21:00", "2024-03-05 19:00");

        List<OtBillValidateResult> results = helper.validateOtDy(Arrays.asList(good, reversed), APP_ID);

        for (OtBillValidateResult result : results) {
            // The results carry the same bill instances that were passed in, so reference equality
            // tells the good bill from the bad one.
            boolean isGood = result.getOtBill() == good;
            assertEquals(isGood, result.isSuccess());
            if (!isGood) {
                assertEquals(OTCheckTypeEnum.LARGERTIME.getCheckType(),
                        result.getOtBillValidateErrorInfo().get(0).get(0).getFailCode());
            }
        }
        // Validation writes the derived duty date back into the good row.
        assertEquals(day("2024-03-04"), good.getDynamicObjectCollection("sdentry").get(0).getDate("otdutydate"));
    }

    @Test
    public void dutyDateOfASpanAfterTheShiftIsItsDay() {
        seed();
        // 19:00-21:00 falls after the 09:00-18:00 shift of 03-04, so the span belongs to that day.
        OtStandardDutyDateQuery query = new OtStandardDutyDateQuery(fileId, time("2024-03-04 19:00"),
                time("2024-03-04 21:00"));

        assertEquals(day("2024-03-04"),
                helper.fillOTDutyDateInfo(Collections.singletonList(query)).get(0).getDutyDate());
    }

    @Test
    public void ruleInfoHasThePlanRuleAndCalcRowWithTheBaseSetAndChangeSetInForce() {
        seed();

        OtRuleResp resp = ruleOn("2024-03-04 10:00");

        assertEquals(planId, resp.getPlanDy().getLong("boid"));
        // The effective range is the assignment's 02-01 to 06-30, not the plan's own full-year
        // range.
        assertEquals(day("2024-02-01"), resp.getPlanEffectStart());
        assertEquals(day("2024-06-30"), resp.getPlanEffectEnd());
        OtRuleCalInfo calInfo = resp.getOtRuleCalInfoParams().get(0);
        assertEquals(baseSetId, calInfo.getBaseSetDy().getLong("boid"));
        assertEquals(changeSetId, calInfo.getOtChangeDy().getLong("boid"));
    }

    @Test
    public void billOfAMissingAttendanceFileFails() {
        seed();
        DynamicObject unknownFile = sd("2024-03-04 18:30", "2024-03-04 20:30");
        // No attendance file was seeded with this id.
        unknownFile.set("attfile", 424242L);

        BillUnifyResult result = helper.getOtApplyTime(Collections.singletonList(unknownFile)).get(0);

        // The error sits under key -1, at bill level, because no row can be checked without a
        // file.
        assertEquals(OTCheckTypeEnum.MUST_INPUT.getCheckType(), failCode(result, -1));
    }

    @Test
    public void dayWithoutRosterFailsItsRow() {
        seed();
        // The roster covers only 03-01 through 03-08, so 03-20 has no shift.
        DynamicObject sc = sc("2024-03-20");

        BillUnifyResult result = helper.getOtTimeBucket(Collections.singletonList(sc)).get(0);

        assertEquals(OTCheckTypeEnum.SHIFT.getCheckType(), failCode(result, 0));
        // A failed row gets no start time written.
        assertNull(sc.getDynamicObjectCollection("scentry").get(0).getDate("otdstarttime"));
    }

    @Test
    public void dateWithoutPlanHasNoPlanNorRows() {
        seed();

        // 08-01 is after the plan assignment ends on 06-30, so no plan, no rule and no calculation
        // rows are found.
        OtRuleResp resp = ruleOn("2024-08-01 00:00");

        assertNull(resp.getPlanDy());
        assertNull(resp.getRuleDy());
        assertNull(resp.getPlanEffectStart());
        assertTrue(resp.getOtRuleCalInfoParams().isEmpty());
    }

    /**
     * An attendance file for 2024, rostered from 03-01 to 03-08 (working days 09:00-18:00 with a
     * break 12:00-13:00; 03-02 and 03-03 rest days), and an OT plan (rule, base set, change set)
     * assigned from 02-01 to 06-30.
     */
    private void seed() {
        Date start = day("2024-01-01");
        Date end = day("2024-12-31");
        employeeId = employee("E1", "Employee");
        fileId = attFile(employeeId, start, end);
        // The middle segment, 12:00-13:00, is the break the Javadoc describes; the other two
        // segments are the working hours.
        long work = shift("Day", ShiftType.NORMALSHIFT.getCode(), false, new int[] {1, 9 * HOUR, 12 * HOUR},
                new int[] {2, 12 * HOUR, 13 * HOUR}, new int[] {1, 13 * HOUR, 18 * HOUR});
        long rest = shift("Rest", ShiftType.NORMALSHIFT.getCode(), true, new int[] {1, 9 * HOUR, 18 * HOUR});
        marchRoster(fileId, work, rest);
        otTypeId = otType("OT1", "Overtime");
        baseSetId = baseSet(start, end);
        changeSetId = changeSet(start, end, "changeval", "1");
        // The plan itself spans the whole year. The assignment on the next line narrows it, and
        // that assignment is what bounds rule lookups.
        planId = plan(start, end, rule(start, end, otTypeId, baseSetId, changeSetId, 0L));
        assignPlan(fileId, planId, day("2024-02-01"), day("2024-06-30"));
    }

    /**
     * Builds an unsaved by-date bill with one row and the seeded OT type. Times are given as
     * "yyyy-MM-dd HH:mm".
     */
    private DynamicObject sd(String start, String end) {
        DynamicObject bill = bill(fileId, employeeId, OtApplyTypeEnum.OT_SD);
        addSdRow(bill, time(start), time(end), otTypeId);
        return bill;
    }

    /**
     * A by-duration bill of 2 hours on the day.
     */
    private DynamicObject sc(String day) {
        DynamicObject bill = bill(fileId, employeeId, OtApplyTypeEnum.OT_SC);
        addScRow(bill, day(day), 2 * HOUR, otTypeId);
        return bill;
    }

    private OtRuleResp ruleOn(String time) {
        return helper.fillOTRuleInfo(Collections.singletonList(new OtRuleQuery(fileId, time(time), otTypeId))).get(0);
    }

    /**
     * Finds the result whose bill is this exact instance; it throws AssertionError when the helper
     * returned none for it.
     */
    private static BillUnifyResult result(List<BillUnifyResult> results, DynamicObject bill) {
        for (BillUnifyResult result : results) {
            if (result.getBillDyn() == bill) {
                return result;
            }
        }
        throw new AssertionError("no result of " + bill.getLong("id"));
    }

    /**
     * Asserts the result failed, then returns the first failure code filed under the given row
     * key.
     */
    private static String failCode(BillUnifyResult result, int row) {
        assertFalse(result.isSuccess());
        return result.getBillValidateErrorInfo().get(row).get(0).getFailCode();
    }
}
