/*
 * Checks how the helper builds, for each employee and each day of an inclusive range, the earliest
 * start and the latest end of their overtime rows. The test stores three bills with statuses "C"
 * and "A", one of them carrying a cancelled row, and expects only the non-cancelled rows of status
 * "C" bills to count. It also checks the edge cases: a day without rows, an empty id set and a
 * reversed range.
 */
package kd.wtc.wtom.business.rpc;

import static kd.wtc.wtom.example.OtSampleData.day;
import static kd.wtc.wtom.example.OtSampleData.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.wtom.common.rpc.OtDutyDateStartEndTime;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.example.OtSampleData;

public class OTApplyRPCHelperTest {

    @Test
    public void earliestAndLatestPerDayFromApprovedBills() {
        long emp1 = OtSampleData.employee("E1", "one");
        long emp2 = OtSampleData.employee("E2", "two");
        long file1 = OtSampleData.attFile(emp1, day("2024-01-01"), day("2024-12-31"));
        long file2 = OtSampleData.attFile(emp2, day("2024-01-01"), day("2024-12-31"));
        // The three rows on 03-01 run 18:00-20:00, 19:00-21:30 and 17:00-23:00. The third is
        // cancelled on the next line, so the expected span is 18:00 to 21:30 rather than 17:00 to
        // 23:00.
        DynamicObject sdBill = OtSampleData.storedBill(file1, emp1, "C", OtApplyTypeEnum.OT_SD, "2024-03-01",
            "18:00", "20:00", "19:00", "21:30", "17:00", "23:00");
        sdBill.getDynamicObjectCollection("sdentry").get(2).set("cancelstatus", Boolean.TRUE);
        new HRBaseServiceHelper(OtSampleData.OT_BILL).save(new DynamicObject[] {sdBill,
            OtSampleData.storedBill(file1, emp1, "C", OtApplyTypeEnum.OT_SC, "2024-03-02", "19:00", "21:00"),
            OtSampleData.storedBill(file2, emp2, "A", OtApplyTypeEnum.OT_SD, "2024-03-01", "08:00", "10:00")});
        Set<Long> ids = new HashSet<>();
        ids.add(emp1);
        ids.add(emp2);
        OTApplyRPCHelper helper = new OTApplyRPCHelper();

        Map<Long, Map<Date, OtDutyDateStartEndTime>> result =
            helper.queryDutyDateMaxAndMinTime(ids, day("2024-03-01"), day("2024-03-03"));

        // The only bill of emp2 has status "A", so emp2 having no entry shows that bills of other
        // statuses are not read.
        assertFalse(result.containsKey(emp2));
        Map<Date, OtDutyDateStartEndTime> days = result.get(emp1);
        // There are three keys for 03-01 through 03-03, so the end date is inclusive and every day
        // in the range gets an entry, even one with no rows.
        assertEquals(3, days.size());
        assertEquals(time("2024-03-01 18:00"), days.get(day("2024-03-01")).getStartTime());
        assertEquals(time("2024-03-01 21:30"), days.get(day("2024-03-01")).getEndTime());
        assertEquals(time("2024-03-02 19:00"), days.get(day("2024-03-02")).getStartTime());
        assertEquals(time("2024-03-02 21:00"), days.get(day("2024-03-02")).getEndTime());
        assertTrue(days.containsKey(day("2024-03-03")));
        // A day without rows keeps its key but maps to null, so callers must check the value as
        // well as the key.
        assertNull(days.get(day("2024-03-03")));
        assertTrue(helper.queryDutyDateMaxAndMinTime(Collections.<Long>emptySet(), day("2024-03-01"), day("2024-03-03")).isEmpty());
        try {
            // A start after the end is rejected with KDBizException rather than answered with an
            // empty map.
            helper.queryDutyDateMaxAndMinTime(ids, day("2024-03-03"), day("2024-03-01"));
            fail("start after end");
        } catch (KDBizException expected) {
            // start after end is refused
        }
    }
}
