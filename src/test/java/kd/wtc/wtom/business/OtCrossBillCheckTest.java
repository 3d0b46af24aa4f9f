/*
 * Checks OTApplyBillAssemblyResultService's checks across bills for one employee on DAY: placing a
 * duration row in the day's first free slot, finding overlaps with a stored bill, and keeping one
 * duty date's overtime, leave and stored OT within 24 hours. seed() rosters the days around DAY,
 * saves an approved SD bill "OT-1" with given spans and can add a leave. Each test then wraps one
 * new bill in a fresh service with a default UnifyBillApplyAttr and calls one check with a row
 * index. A later seed call replaces emp and file, so the helpers that follow work on the newest
 * data.
 */
package kd.wtc.wtom.business;

import static kd.wtc.wtom.example.OtSampleData.HOUR;
import static kd.wtc.wtom.example.OtSampleData.addScRow;
import static kd.wtc.wtom.example.OtSampleData.addSdRow;
import static kd.wtc.wtom.example.OtSampleData.day;
import static kd.wtc.wtom.example.OtSampleData.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.overwork.OtTimeBucketResultEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.example.OtSampleData;

public class OtCrossBillCheckTest {

    /**
     * Duty date that every stored span, leave and new row is placed on or around.
     */
    private static final String DAY = "2024-03-04";

    private long emp;
    private long file;

    /**
     * An employee rostered on DAY and the days around it with the segments, a stored approved SD
     * bill "OT-1" with the spans ("HH:mm" pairs) on DAY, and leave from 18:00 to 19:00 on DAY when
     * asked.
     */
    private void seed(int[][] segments, boolean leave, String... storedSpans) {
        emp = OtSampleData.employee("E1", "one");
        file = OtSampleData.attFile(emp, day("2024-01-01"), day("2024-12-31"));
        long shift = OtSampleData.shift("day", "1", false, segments);
        // Rosters 03-03 to 03-07 so that the days on each side of DAY have shifts; any later date,
        // such as 03-20, has no roster.
        for (int d = 3; d <= 7; d++) {
            OtSampleData.rosterDay(file, day("2024-03-0" + d), DateAttribute.WORKDAY, shift);
        }
        // storedSpans are "HH:mm" start and end pairs on DAY; the bill is saved so that the checks
        // find it as existing overtime.
        DynamicObject stored = OtSampleData.storedBill(file, emp, "C", OtApplyTypeEnum.OT_SD, DAY, storedSpans);
        stored.set("billno", "OT-1");
        new HRBaseServiceHelper(OtSampleData.OT_BILL).save(new DynamicObject[] {stored});
        if (leave) {
            OtSampleData.leave(file, emp, "VA-1", time(DAY + " 18:00"), time(DAY + " 19:00"));
        }
    }

    private void seedWorkDay() {
        // Shift 09:00-18:00, leave 18:00-19:00 and stored OT 19:00-21:00, so DAY is taken until
        // 21:00.
        seed(new int[][] {{1, 9 * HOUR, 18 * HOUR}}, true, "19:00", "21:00");
    }

    private DynamicObject bill(OtApplyTypeEnum type) {
        return OtSampleData.bill(file, emp, type);
    }

    private static OTApplyBillAssemblyResultService service(DynamicObject bill) {
        return new OTApplyBillAssemblyResultService(new DynamicObject[] {bill}, new UnifyBillApplyAttr());
    }

    private static String failCode(BillCheckResult result, int row) {
        return result.getFailEnumAndReasonMap().get(row).get(0).getFailCode();
    }

    /** The SC bill's one row of the given seconds on DAY, placed. */
    private String placeOnDay(int seconds) {
        DynamicObject sc = bill(OtApplyTypeEnum.OT_SC);
        // The duty date is set on the row by hand, so placement starts from DAY without a
        // validation pass.
        addScRow(sc, day(DAY), seconds, 0L).set("dutydate", day(DAY));
        // On success the result's data is the placed time bucket.
        OtTimeBucket bucket = (OtTimeBucket) service(sc).getOtBucket(sc, 0, true).getData();
        return bucket.getStartTime().toLocalTime() + "-" + bucket.getEndTime().toLocalTime();
    }

    @Test
    public void scRowTakesFirstFreeSlotAfterShiftLeaveAndStoredOt() {
        seedWorkDay();
        // Shift, leave and stored OT fill 09:00 to 21:00, so one hour lands at 21:00-22:00.
        assertEquals("21:00-22:00", placeOnDay(HOUR));
    }

    @Test
    public void sdRowOverlappingStoredBillIsRepeat() {
        seedWorkDay();
        DynamicObject sd = bill(OtApplyTypeEnum.OT_SD);
        // 20:00-22:00 overlaps the stored 19:00-21:00 by an hour.
        addSdRow(sd, time(DAY + " 20:00"), time(DAY + " 22:00"), 0L).set("otdutydate", day(DAY));

        BillCheckResult result = service(sd).checkRepeat(sd, 0, true);

        assertEquals(OTCheckTypeEnum.REPEAT.getCheckType(), failCode(result, 0));
        // The repeat message names the stored bill's number.
        assertTrue(result.getFailInfoMap().get(0).get(0).contains("OT-1"));
    }

    @Test
    public void sdRowsOfOneDutyDatePast24HoursWithStoredOtAndLeaveFail() {
        seedWorkDay();
        DynamicObject sd = bill(OtApplyTypeEnum.OT_SD);
        addSdRow(sd, time(DAY + " 00:00"), time(DAY + " 12:00"), 0L).set("otdutydate", day(DAY));
        addSdRow(sd, time(DAY + " 21:00"), time("2024-03-05 06:00"), 0L).set("otdutydate", day(DAY));

        // 12 h + 9 h of rows, 2 h of stored OT and 1 h of leave make exactly 24 h, which passes.
        assertTrue(service(sd).verifyOver24(sd, 1, true).isVerifyResult());
        // Ending at 06:30 adds half an hour, for 24.5 h, which fails OVER24 on row 1.
        sd.getDynamicObjectCollection("sdentry").get(1).set("otenddate", time("2024-03-05 06:30"));
        BillCheckResult result = service(sd).verifyOver24(sd, 1, true);

        assertEquals(OTCheckTypeEnum.OVER24.getCheckType(), failCode(result, 1));
    }

    @Test
    public void over24TotalsOfEmployeesWhoseIdsDifferByWholeDaysStayApart() {
        seedWorkDay();
        DynamicObject a = bill(OtApplyTypeEnum.OT_SC);
        addScRow(a, day("2024-03-05"), 12 * HOUR + HOUR / 2, 0L).set("dutydate", day("2024-03-05"));
        DynamicObject c = bill(OtApplyTypeEnum.OT_SC);
        // Gives c another employee id, 86,400,000 (a day in milliseconds) away from emp.
        c.getDynamicObject("employee").set("id", emp + 86_400_000L);
        addScRow(c, day(DAY), 12 * HOUR + HOUR / 2, 0L).set("dutydate", day(DAY));

        // The two 12.5-hour rows would total 25 hours if pooled; passing shows each employee's
        // total is kept apart.
        BillCheckResult result = new OTApplyBillAssemblyResultService(new DynamicObject[] {a, c},
                new UnifyBillApplyAttr()).verifyOver24(a, 0, true);

        assertTrue(result.isVerifyResult());
    }

    @Test
    public void scRowOnDayWithoutRosterFailsNoShiftWithItsOwnResult() {
        seedWorkDay();
        DynamicObject sc = bill(OtApplyTypeEnum.OT_SC);
        // 03-20 has no roster, so row 0 cannot be placed.
        addScRow(sc, day("2024-03-20"), HOUR, 0L).set("id", 0L);
        addScRow(sc, day("2024-03-05"), HOUR, 0L).set("id", 0L);
        OTApplyBillAssemblyResultService service = service(sc);

        BillCheckResult noShift = service.getOtBucket(sc, 0, true);

        assertEquals(OtTimeBucketResultEnum.FAIL_NOT_SHIFT.getDesc(), noShift.getFailInfoMap().get(0).get(0));
        // The same service still places row 1 on rostered 03-05, so row 0's failure stays in its
        // own result.
        assertTrue(service.getOtBucket(sc, 1, true).isVerifyResult());
    }

    @Test
    public void slotBeforeAfterAndAroundTakenSpans() {
        int[][] fullDay = {{1, 9 * HOUR, 18 * HOUR}};
        // Stored 20:00-21:00 leaves 18:00-19:00 free right after the shift.
        seed(fullDay, false, "20:00", "21:00");
        assertEquals("18:00-19:00", placeOnDay(HOUR));
        // Stored 18:30-20:00 leaves only half an hour after 18:00, so the hour moves to 20:00.
        seed(fullDay, false, "18:30", "20:00");
        assertEquals("20:00-21:00", placeOnDay(HOUR));
        // the free hour 12:00-13:00 lies inside the stored span 11:00-14:00
        seed(new int[][] {{1, 9 * HOUR, 12 * HOUR}, {1, 13 * HOUR, 18 * HOUR}}, false, "11:00", "14:00");
        assertEquals("18:00-19:00", placeOnDay(HOUR));
    }
}
