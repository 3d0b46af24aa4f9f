/*
 * The module's start, as the host runs it: puts an employee's attendance file, roster, OT type,
 * compensation mode, base set, rule and plan into the in-memory store (OtSampleData), builds OT
 * bills of both kinds, validates them in one call (OTValidateService.verifyAll) and prints each
 * bill: passed, or failed with its messages, and the duty dates, durations and time slots written
 * back into its rows.
 */
package kd.wtc.wtom.example;

import static kd.wtc.wtom.example.OtSampleData.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtom.business.validate.OtBillValidateErrorInfo;
import kd.wtc.wtbs.common.enums.ShiftType;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtom.business.OTValidateService;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * Sets up sample data, builds eight OT bills that each exercise one case, runs them through
 * OTValidateService in a single call and reports on each one. main calls seed first, because seed
 * fills the static ids that the bill helper reads. Every bill made through bill() is appended to
 * BILLS, so BILLS holds all bills in creation order. The service's map of failures is keyed by
 * bill id, and print looks each bill up in that map.
 */
public final class OtValidateExample {

    /**
     * Bills in creation order; they are validated together and printed in this order.
     */
    private static final List<DynamicObject> BILLS = new ArrayList<>();

    /**
     * Set by seed; bill() and the row helpers read these ids, so they stay 0 until seed runs.
     */
    private static long fileId;

    private static long employeeId;

    private static long otTypeId;

    private OtValidateExample() {
    }

    public static void main(String[] args) {
        seed();
        // Monday 03-04 is a working day, and the span starts after the shift ends at 18:00: 18:30
        // to 20:30 is 7200 s.
        addSdRow(bill("good SD bill on a working day"), time("2024-03-04 18:30"), time("2024-03-04 20:30"), otTypeId);
        addSdRow(bill("SD row ending before it starts"), time("2024-03-05 21:00"), time("2024-03-05 19:00"), otTypeId);
        // The span runs from 18:30 to 19:30 on the next day, which is 25 hours.
        addSdRow(bill("SD row over 24 hours"), time("2024-03-05 18:30"), time("2024-03-06 19:30"), otTypeId);
        DynamicObject overlapping = bill("two overlapping rows");
        addSdRow(overlapping, time("2024-03-01 18:30"), time("2024-03-01 20:30"), otTypeId);
        // This row shares 19:30 to 20:30 with the row above.
        addSdRow(overlapping, time("2024-03-01 19:30"), time("2024-03-01 21:00"), otTypeId);
        DynamicObject sc = bill("SC bill of 2 hours on a rest day");
        // bill() always makes an SD bill, so this one is switched to SC before its row is added.
        sc.set("otapplytype", OtApplyTypeEnum.OT_SC.getNum());
        addScRow(sc, day("2024-03-02"), 2 * HOUR, otTypeId);
        DynamicObject noType = bill("bill without otapplytype");
        noType.set("otapplytype", null);
        addSdRow(noType, time("2024-03-07 18:30"), time("2024-03-07 19:30"), otTypeId);
        // addSdRow returns the new row, so its OT type can be cleared here.
        addSdRow(bill("row without OT type"), time("2024-03-07 20:00"), time("2024-03-07 21:00"), otTypeId)
                .set("sdottype", null);
        // The roster covers 03-08, but the file ends on 03-07.
        addSdRow(bill("row after the attendance file ends"), time("2024-03-08 18:30"), time("2024-03-08 20:30"),
                otTypeId);

        // A bill that passes has no entry in the returned map, so print receives null for it and
        // reports "passed".
        Map<Long, BillCheckResult> failed =
                new OTValidateService(BILLS.toArray(new DynamicObject[0]), "wtom", null).verifyAll();
        for (DynamicObject bill : BILLS) {
            print(bill, failed.get(bill.getLong("id")));
        }
    }

    /**
     * An attendance file from 2024-01-01 to 2024-03-07, rostered from 03-01 to 03-08 (work 09:00-18:00
     * with a break 12:00-13:00; 03-02 and 03-03 rest days, 09:00-18:00 off), and a plan for 2024.
     */
    private static void seed() {
        Date start = day("2024-01-01");
        Date end = day("2024-12-31");
        employeeId = employee("E001", "Li Lei");
        // The file ends on 03-07, earlier than the rule and plan end (12-31), which leaves 03-08
        // rostered but outside the file.
        fileId = attFile(employeeId, start, day("2024-03-07"));
        // Segments are in seconds from midnight, so 9 * HOUR is 32400, which is 09:00.
        long work = shift("Day", ShiftType.NORMALSHIFT.getCode(), false, new int[]{1, 9 * HOUR, 12 * HOUR},
                new int[]{2, 12 * HOUR, 13 * HOUR}, new int[]{1, 13 * HOUR, 18 * HOUR});
        long rest = shift("Rest", ShiftType.NORMALSHIFT.getCode(), true, new int[]{1, 9 * HOUR, 18 * HOUR});
        marchRoster(fileId, work, rest);
        otTypeId = otType("OT01", "Working-day overtime");
        // The base set has no extra fields; the 0L means no change set is used.
        long rule = rule(start, end, otTypeId, baseSet(start, end), 0L, compenMode("C01", "Paid"));
        assignPlan(fileId, plan(start, end, rule), start, end);
    }

    /**
     * A new SD bill of the file, numbered in order, with its description as bill number suffix.
     */
    private static DynamicObject bill(String description) {
        DynamicObject bill = OtSampleData.bill(fileId, employeeId, OtApplyTypeEnum.OT_SD);
        // The size is read before the add, so the first bill is numbered OT-1.
        bill.set("billno", "OT-" + (BILLS.size() + 1) + " " + description);
        BILLS.add(bill);
        return bill;
    }

    private static void print(DynamicObject bill, BillCheckResult failed) {
        System.out.println(bill.getString("billno") + ": " + (failed == null ? "passed" : "failed"));
        if (failed != null) {
            // A negative key marks a bill-level error; any other key is a 0-based row index,
            // printed from 1.
            for (Map.Entry<Integer, List<OtBillValidateErrorInfo>> row : failed.getFailEnumAndReasonMap().entrySet()) {
                for (OtBillValidateErrorInfo error : row.getValue()) {
                    System.out.println("    " + (row.getKey() < 0 ? "bill" : "row " + (row.getKey() + 1)) + " "
                            + error.getFailCode() + ": " + String.join(" ", error.getFailReasonList()));
                }
            }
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        for (DynamicObject row : bill.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode())) {
            // Rows without a written-back duty date, such as rows of failed bills, are skipped.
            if (row.getDate("otdutydate") != null) {
                System.out.println("    duty date " + dayFormat.format(row.getDate("otdutydate")) + ", "
                        + row.getInt("intottime") + " s");
            }
        }
        for (DynamicObject row : bill.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode())) {
            // SC rows are printed only once the validation has placed their start time.
            if (row.getDate("otdstarttime") != null) {
                System.out.println("    duty date " + dayFormat.format(row.getDate("dutydate")) + ", "
                        + row.getInt("otdtime") + " s, placed " + timeFormat.format(row.getDate("otdstarttime"))
                        + "-" + timeFormat.format(row.getDate("otdendtime")));
            }
        }
    }
}
