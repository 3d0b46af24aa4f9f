/*
 * Checks that OTValidateService accepts good overtime bills and fails bad ones, with every check
 * recorded in the failing bill's result. seed() builds an employee, an attendance file, a March
 * roster, an OT type and a yearly plan in the in-memory store, and stores the ids in the fields.
 * sd() and sc() read those fields to build one-row bills by time span (SD) or by duration (SC), so
 * a test must seed before it builds bills. Each test runs verifyAll or verifyEventWithUnifyBill,
 * which return only the failed bills, keyed by bill id. error() reads the first error kept under a
 * row index; the tests read header failures under -1.
 */
package kd.wtc.wtom.business;

import static kd.wtc.wtom.example.OtSampleData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemStore;
import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtom.business.validate.OtBillValidateErrorInfo;
import kd.wtc.wtbs.common.enums.ShiftType;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

public class OTValidateServiceTest {

    /**
     * Attendance file from the latest seeding; sd() and sc() attach their bills to it.
     */
    private long fileId;

    /**
     * Employee who owns fileId; each built bill carries this employee.
     */
    private long employeeId;

    /**
     * OT type set on each row that sd() and sc() build.
     */
    private long otTypeId;

    @Test
    public void goodBillsOfBothKindsPassAndABillOfADiscardedFileFails() {
        seed();
        DynamicObject sd = sd("2024-03-04 18:30", "2024-03-04 20:30");
        DynamicObject sc = sc("2024-03-02", 2 * HOUR);
        long otherEmployee = employee("E2", "Other");
        // The other file spans all of 2024, so only its discarded state can fail the third bill.
        long discarded = attFile(otherEmployee, day("2024-01-01"), day("2024-12-31"));
        discardAttFile(discarded);
        DynamicObject ofDiscarded = bill(discarded, otherEmployee, OtApplyTypeEnum.OT_SD);
        addSdRow(ofDiscarded, time("2024-03-04 18:30"), time("2024-03-04 20:30"), otTypeId);

        // The two seeded bills must be missing from the result, because only failed bills come
        // back.
        Map<Long, BillCheckResult> failed = new OTValidateService(new DynamicObject[] {sd, sc, ofDiscarded}, "wtom",
                null).verifyEventWithUnifyBill();

        assertEquals(Collections.singleton(ofDiscarded.getLong("id")), failed.keySet());
        assertEquals(OTCheckTypeEnum.FILE_ABANDON.getCheckType(), error(failed, ofDiscarded, -1).getFailCode());
    }

    @Test
    public void missingHeaderFieldFailsTheBillAndALaterBillStillHasItsRowsChecked() {
        seed();
        DynamicObject noType = sd("2024-03-04 18:30", "2024-03-04 19:30");
        // An empty header apply type is reported under the header key -1, not under a row.
        noType.set("otapplytype", null);
        DynamicObject noOtType = sd("2024-03-05 18:30", "2024-03-05 19:30");
        // The second bill still has its row checked after the first bill fails, and the row error
        // names the OT type field.
        noOtType.getDynamicObjectCollection("sdentry").get(0).set("sdottype", null);

        Map<Long, BillCheckResult> failed = verifyAll(noType, noOtType);

        assertEquals(OTCheckTypeEnum.MUST_INPUT.getCheckType(), error(failed, noType, -1).getFailCode());
        OtBillValidateErrorInfo rowError = error(failed, noOtType, 0);
        assertEquals(OTCheckTypeEnum.MUST_INPUT.getCheckType(), rowError.getFailCode());
        assertTrue(rowError.getFailReasonList().get(0).contains("加班类型"));
    }

    @Test
    public void eachKindOfFailingRowFailsOnItsRowWithItsCheck() {
        seed();
        // End before start, which fails with LARGERTIME.
        DynamicObject reversed = sd("2024-03-05 21:00", "2024-03-05 19:00");
        // 18:30 to 19:30 the next day is 25 hours in one row, which is over the one-bill 24-hour
        // limit.
        DynamicObject over24 = sd("2024-03-05 18:30", "2024-03-06 19:30");
        // A duration row of 25 hours fails the same 24-hour check as a span row.
        DynamicObject scOver24 = sc("2024-03-03", 25 * HOUR);
        DynamicObject overlapping = sd("2024-03-01 18:30", "2024-03-01 20:30");
        // The second row's 19:30-21:00 overlaps the first row's 18:30-20:30 by an hour, so both
        // rows fail.
        addSdRow(overlapping, time("2024-03-01 19:30"), time("2024-03-01 21:00"), otTypeId);
        // 03-08 is rostered but falls after the file's end on 03-07.
        DynamicObject outOfFile = sd("2024-03-08 18:30", "2024-03-08 20:30");
        outOfFile.set("billstyle", "1");

        Map<Long, BillCheckResult> failed = verifyAll(reversed, over24, scOver24, overlapping, outOfFile);

        assertEquals(OTCheckTypeEnum.LARGERTIME.getCheckType(), error(failed, reversed, 0).getFailCode());
        assertEquals(OTCheckTypeEnum.OVER24INONEBILL.getCheckType(), error(failed, over24, 0).getFailCode());
        assertEquals(OTCheckTypeEnum.OVER24INONEBILL.getCheckType(), error(failed, scOver24, 0).getFailCode());
        assertEquals(OTCheckTypeEnum.REPEATINONEBILL.getCheckType(), error(failed, overlapping, 0).getFailCode());
        assertEquals(OTCheckTypeEnum.REPEATINONEBILL.getCheckType(), error(failed, overlapping, 1).getFailCode());
        OtBillValidateErrorInfo outError = error(failed, outOfFile, 0);
        assertEquals(OTCheckTypeEnum.OUT_OF_ATT_FILE.getCheckType(), outError.getFailCode());
        // a single-row bill's message names no row
        assertFalse(outError.getFailReasonList().get(0).startsWith("第1行"));
    }

    @Test
    public void dutyDateDurationAndSlotAreWrittenBack() {
        seed();
        // The span crosses midnight: it takes the duty date of the day it starts on, 03-04, and
        // lasts 22:00 to 01:00, three hours.
        DynamicObject sd = sd("2024-03-04 22:00", "2024-03-05 01:00");
        // 03-02 is a rest day whose segment starts at 09:00, so two hours are placed at
        // 09:00-11:00.
        DynamicObject sc = sc("2024-03-02", 2 * HOUR);

        // Verification writes the derived values back into the bills, so they are read from sd and
        // sc after the call.
        assertTrue(verifyAll(sd, sc).isEmpty());

        DynamicObject sdRow = sd.getDynamicObjectCollection("sdentry").get(0);
        assertEquals(day("2024-03-04"), sdRow.getDate("otdutydate"));
        assertEquals(3 * HOUR, sdRow.getInt("intottime"));
        assertEquals(day("2024-03-04"), sd.getDate("startdate"));
        DynamicObject scRow = sc.getDynamicObjectCollection("scentry").get(0);
        assertEquals(day("2024-03-02"), scRow.getDate("dutydate"));
        assertEquals(time("2024-03-02 09:00"), scRow.getDate("otdstarttime"));
        assertEquals(time("2024-03-02 11:00"), scRow.getDate("otdendtime"));
    }

    @Test
    public void warningComesBackWhenTheOperationChecksWorkExperience() {
        seed();
        // Removes the seeded job details so that the only job detail ends on 03-03, before the
        // bill's 03-04.
        for (DynamicObject job : MemStore.query(JOB_DETAIL, new QFilter("attfile", "=", fileId))) {
            MemStore.delete(JOB_DETAIL, job.getPkValue());
        }
        jobDetail(fileId, day("2024-01-01"), day("2024-03-03"));
        DynamicObject sd = sd("2024-03-04 18:30", "2024-03-04 20:30");
        // Turns on the work-experience check for the save operation. With the validator's own
        // setting at false, the result holds a warning and no failure.
        long[] params = {param("needcheckworkexp.save", "true"),
            param("kd.wtc.wtom.opplugin.web.overworkapply.ot.validator.OtBillWorkExperienceValidator", "false")};
        try {
            // The OP_KEY "save" ties this run to the needcheckworkexp.save setting.
            OTValidateService service = new OTValidateService(new DynamicObject[] {sd}, "wtom",
                    Collections.singletonMap("OP_KEY", "save"));
            assertTrue(service.verifyAll().isEmpty());
            // Warnings are kept apart from failures: getWarningResultAfterVerify maps the bill id
            // to a result whose row 0 holds the warning.
            List<OtBillValidateErrorInfo> warnings = service.getWarningResultAfterVerify().get(sd.getLong("id"))
                    .getWarnEnumAndReasonMap().get(0);
            assertEquals(OTCheckTypeEnum.WORK_NOT_IN_EXPERIENCE.getCheckType(), warnings.get(0).getFailCode());
        } finally {
            // Removes both settings so that later tests run with the defaults.
            MemStore.delete(PARAM, params[0], params[1]);
        }
    }

    @Test
    public void maxAdvanceLimitIsSwitchedByTheOtAdvanceValidatorsSetting() {
        // Dates are taken from today because the advance limit is counted from the current date.
        String today = LocalDate.now().toString();
        String inTenDays = LocalDate.now().plusDays(10).toString();
        String inSixtyDays = LocalDate.now().plusDays(60).toString();
        employeeId = employee("E1", "Employee");
        fileId = attFile(employeeId, day(today), day(inSixtyDays));
        // Rosters from today for 20 days, which covers the bill ten days ahead.
        dayShiftRoster(fileId, day(today), 20);
        otTypeId = otType("OT1", "Overtime");
        // The plan limits applications to 3 calendar days ahead, so a bill 10 days ahead breaks
        // it.
        otPlan(fileId, day(today), day(inSixtyDays), otTypeId, baseSet(day(today), day(inSixtyDays),
                "ismaxadvancecrl", true, "maxadvanceunit", "day", "maxadvancenum", 3));

        // Runs before the setting below exists, so the limit applies.
        Map<Long, BillCheckResult> limited = verifyAll(sd(inTenDays + " 18:30", inTenDays + " 20:30"));
        long paramId = param("kd.wtc.wtom.opplugin.web.overworkapply.ot.validator.OtAdviceAndAfterValidator", "false");
        try {
            assertEquals(Collections.singletonList("第1行：最多只能提前3个自然日申请加班。"),
                    error(limited, limited.keySet().iterator().next(), 0).getFailReasonList());
            // With the OtAdviceAndAfterValidator setting at false, the same kind of bill no longer
            // fails.
            assertTrue(verifyAll(sd(inTenDays + " 18:30", inTenDays + " 20:30")).isEmpty());
        } finally {
            MemStore.delete(PARAM, paramId);
        }
    }

    /**
     * An attendance file from 2024-01-01 to 2024-03-07, rostered from 03-01 to 03-08 (working days
     * 09:00-18:00, 03-02 and 03-03 rest days with 09:00-18:00 off), and an OT plan for 2024.
     */
    private void seed() {
        Date start = day("2024-01-01");
        Date end = day("2024-12-31");
        employeeId = employee("E1", "Employee");
        // The file ends on 03-07 while the roster reaches 03-08, which leaves one rostered day
        // outside the file.
        fileId = attFile(employeeId, start, day("2024-03-07"));
        long work = shift("Day", ShiftType.NORMALSHIFT.getCode(), false, new int[] {1, 9 * HOUR, 18 * HOUR});
        long rest = shift("Rest", ShiftType.NORMALSHIFT.getCode(), true, new int[] {1, 9 * HOUR, 18 * HOUR});
        marchRoster(fileId, work, rest);
        otTypeId = otType("OT1", "Overtime");
        // One rule over the whole year with the OT type, a base set and a compensation mode;
        // assignPlan then binds the plan to the file.
        long planId = plan(start, end, rule(start, end, otTypeId, baseSet(start, end), 0L, compenMode("C1", "Pay")));
        assignPlan(fileId, planId, start, end);
    }

    private DynamicObject sd(String start, String end) {
        // One-row SD bill on the seeded file and employee; it needs seed() to have run first.
        DynamicObject bill = bill(fileId, employeeId, OtApplyTypeEnum.OT_SD);
        addSdRow(bill, time(start), time(end), otTypeId);
        return bill;
    }

    private DynamicObject sc(String otDate, int seconds) {
        DynamicObject bill = bill(fileId, employeeId, OtApplyTypeEnum.OT_SC);
        // One-row SC bill of the given seconds on the given date, with the seeded OT type.
        addScRow(bill, day(otDate), seconds, otTypeId);
        return bill;
    }

    private static Map<Long, BillCheckResult> verifyAll(DynamicObject... bills) {
        // No operation parameters are passed, so settings keyed by an operation are not looked up.
        return new OTValidateService(bills, "wtom", null).verifyAll();
    }

    private static OtBillValidateErrorInfo error(Map<Long, BillCheckResult> failed, DynamicObject bill, int row) {
        // Looks the bill up by its stored id.
        return error(failed, bill.getLong("id"), row);
    }

    private static OtBillValidateErrorInfo error(Map<Long, BillCheckResult> failed, long billId, int row) {
        // failed.get gives null for a bill that passed, so call this only for failed bills; the
        // list is the row's errors in order.
        List<OtBillValidateErrorInfo> errors = failed.get(billId).getFailEnumAndReasonMap().get(row);
        return errors.get(0);
    }
}
