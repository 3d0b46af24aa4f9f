/*
 * Exercises the form-side service shared by the overtime bill pages. It covers the caption, the
 * default compensation mode, the per-row operation items of change bills in PC and mobile views,
 * the default OT type for a chosen date, first sign points on off days, the frozen-period check
 * and the required-field check. Each test seeds Ann, rostered on a day shift from 03-04 to 03-08,
 * with a year-long OT plan that allows one OT type. Bills are built unsaved unless passed through
 * saved().
 */
package kd.wtc.wtom.business.web;

import static kd.wtc.wtom.example.OtSampleData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.bill.MobileBillView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.common.enums.ot.OtCompentEnum;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.model.otapply.AttFileDutyDateShift;

public class OTApplyBillCommonServiceTest {

    /**
     * The instance from getInstance, used by every test.
     */
    private static final OTApplyBillCommonService SERVICE = OTApplyBillCommonService.getInstance();

    /**
     * The grid column holding each row's operation items, as queried through isOperateItemVisible.
     */
    private static final String OP_COLUMN = "operationcolumnap";

    private long employeeId;

    private long fileId;

    private long otTypeId;

    /** Employee "Ann" rostered on a day shift 2024-03-04..08, whose OT plan allows one OT type. */
    private void seed() {
        employeeId = employee("E1", "Ann");
        fileId = attFile(employeeId, day("2024-01-01"), day("2024-12-31"));
        dayShiftRoster(fileId, day("2024-03-04"), 5);
        otTypeId = otType("T1", "Workday OT");
        otPlan(fileId, day("2024-01-01"), day("2024-12-31"), otTypeId, baseSet(day("2024-01-01"), day("2024-12-31")));
    }

    /** A new SD bill with a row per start/end pair ("yyyy-MM-dd HH:mm"), of OT type typeId. */
    private DynamicObject sdBill(long typeId, String... startEnds) {
        DynamicObject bill = bill(fileId, employeeId, OtApplyTypeEnum.OT_SD);
        // The loop steps by pairs; a trailing unpaired value is ignored because i + 1 must stay
        // below the length.
        for (int i = 0; i + 1 < startEnds.length; i += 2) {
            addSdRow(bill, time(startEnds[i]), time(startEnds[i + 1]), typeId);
        }
        return bill;
    }

    /**
     * Stores the bill so that services that look it up by id, such as the caption and change-bill
     * code, can find it.
     */
    private DynamicObject saved(DynamicObject bill) {
        new HRBaseServiceHelper(OT_BILL).save(new DynamicObject[] {bill});
        return bill;
    }

    @Test
    public void captionOfAStoredBillNamesItsAttendanceFile() {
        seed();
        DynamicObject bill = saved(sdBill(otTypeId, "2024-03-04 19:00", "2024-03-04 20:00"));
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtom_otselfbillchange");
        parameter.setPkId(bill.getLong("id"));

        SERVICE.preOpenFormOfSetCaption(parameter);

        // The caption is the change form's title joined to the employee name of the bill's
        // attendance file with "-".
        assertEquals("加班申请变更-Ann", parameter.getCaption());
    }

    @Test
    public void rowsWithoutCompensationModeGetTheEmptyMode() {
        seed();
        DynamicObject bill = sdBill(otTypeId, "2024-03-04 19:00", "2024-03-04 20:00", "2024-03-05 19:00",
                "2024-03-05 20:00");

        // Rows with no compensation mode get the pk of OtCompentEnum.EMPTY in compentyped.
        SERVICE.setComType(billView(OT_BILL, bill).getModel(), "sdentry", "compentyped");

        for (DynamicObject row : bill.getDynamicObjectCollection("sdentry")) {
            assertEquals(OtCompentEnum.EMPTY.getPkId(), row.getLong("compentyped.id"));
        }
    }

    @Test
    public void changeBillShowsEachRowItsOperationItems() {
        seed();
        DynamicObject parent = saved(sdBill(otTypeId, "2024-03-04 19:00", "2024-03-04 20:00", "2024-03-05 19:00",
                "2024-03-05 20:00"));
        DynamicObject change = changeBill(parent, "wtom_otbillchange");
        DynamicObjectCollection rows = change.getDynamicObjectCollection("sdentry");
        // Row 0 is cancelled and row 1 has a changed end time, so each row must show a different
        // set of operation items.
        rows.get(0).set("cancelstatus", Boolean.TRUE);
        rows.get(1).set("otenddate", time("2024-03-05 21:00"));
        BillView view = billView("wtom_otbillchange", change);
        MobileBillView mobile = mobileBillView("wtom_otselfbillchange", change);

        SERVICE.setOpLineVisible(view.getModel(), view);
        SERVICE.setMobOpLineVisible(mobile.getModel(), mobile);

        EntryGrid grid = view.getControl("sdentry");
        // On the cancelled row, delete is hidden and revoke-cancel is shown.
        assertEquals(Arrays.asList(false, true), Arrays.asList(grid.isOperateItemVisible(OP_COLUMN, 0, "deleterow"),
                grid.isOperateItemVisible(OP_COLUMN, 0, "revokecancel")));
        // On the changed row, delete and changed-detail are shown and revoke-cancel is hidden.
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(grid.isOperateItemVisible(OP_COLUMN, 1, "deleterow"),
                grid.isOperateItemVisible(OP_COLUMN, 1, "revokecancel"),
                grid.isOperateItemVisible(OP_COLUMN, 1, "changeddetail")));
        CardEntry cards = mobile.getControl("sdentry");
        // On mobile, the cancelled card shows revoke-cancel, hides buttonap and disables its type
        // panel, while the changed card does the opposite.
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(cards.getChildVisible(0, "revokecancel"),
                cards.getChildVisible(0, "buttonap"), cards.getChildEnable(0, "cardentryflextype")));
        assertEquals(Arrays.asList(false, true, true), Arrays.asList(cards.getChildVisible(1, "revokecancel"),
                cards.getChildVisible(1, "changeddetail"), cards.getChildEnable(1, "cardentryflextype")));
    }

    @Test
    public void choosingADateSetsTheOtTypeThePlanAllows() {
        seed();
        // A second OT type exists outside the plan, so the service must choose by the plan, not
        // take any type.
        otType("T2", "Not in the plan");
        // Type id 0 leaves the row without an OT type for the service to fill.
        DynamicObject bill = sdBill(0L, "2024-03-05 19:00", "2024-03-05 21:00");

        // Returns true once it has set a type on row 0.
        assertTrue(SERVICE.setTypeAfterChoseDate(billView(OT_BILL, bill), 0));

        assertEquals(otTypeId, bill.getDynamicObjectCollection("sdentry").get(0).getLong("sdottype.id"));
    }

    @Test
    public void offDayFirstSignPointIsKeptUnderTheFileAndDay() {
        seed();
        // 03-09 lies past the five-day roster, so it is rostered here as an off day.
        rosterDay(fileId, day("2024-03-09"), DateAttribute.OFFDAY, shift("off", "1", true));
        signPoint(employeeId, time("2024-03-09 08:10"));
        // The earlier point is registered after the later one, so the result depends on time and
        // not on order.
        signPoint(employeeId, time("2024-03-09 07:40"));
        // 03-08 is a working day, so its point must not appear.
        signPoint(employeeId, time("2024-03-08 07:00"));
        List<AttFileDutyDateShift> days = new ArrayList<>();
        for (String day : new String[] {"2024-03-08", "2024-03-09"}) {
            AttFileDutyDateShift dayShift = new AttFileDutyDateShift();
            dayShift.setAttFileBoId(fileId);
            dayShift.setDutyDate(day(day));
            // Each day's shift is read from the shift history for that file and day.
            dayShift.setShift(ApplyUtil.getShift(Collections.singletonList(fileId), day(day), day(day))
                    .getCurrShiftHis(fileId, day(day)).get());
            days.add(dayShift);
        }

        Map<String, java.util.Date> points = SERVICE.getEffectCardInfo(days);

        // Only the off day gets an entry, keyed by getCardPointKey of file and day and holding its
        // earliest point, 07:40.
        assertEquals(Collections.singletonMap(SERVICE.getCardPointKey(fileId, day("2024-03-09")),
                time("2024-03-09 07:40")), points);
    }

    @Test
    public void rowInAFrozenPeriodBlocksTheChangeWithATip() {
        seed();
        // The frozen period, 03-01 through 03-05, covers the 03-05 row of the bill below.
        frozenPeriod(fileId, day("2024-03-01"), day("2024-03-05"));
        DynamicObject bill = storedBill(fileId, employeeId, "C", OtApplyTypeEnum.OT_SD, "2024-03-05", "19:00", "20:00");
        BillView view = billView(OT_BILL, bill);

        // Returns false to block the change, and the tip names the frozen range.
        assertFalse(SERVICE.checkChangeFrozen(bill, view));

        assertEquals(Collections.singletonList("该提单日期已冻结，在2024-03-01至2024-03-05无法变更加班单。"), view.getTips());
    }

    @Test
    public void billMissingTheStartOfRowTwoFailsOnThatRow() {
        seed();
        DynamicObject bill = sdBill(otTypeId, "2024-03-04 19:00", "2024-03-04 20:00", "2024-03-05 19:00",
                "2024-03-05 20:00");
        // Clears the start of the second row, index 1.
        bill.getDynamicObjectCollection("sdentry").get(1).set("otstartdate", null);

        // The results come back keyed by bill id; each set lists the fields to check.
        BillCheckResult result = SERVICE.checkBillMustInput(Collections.singletonList(bill),
                new HashSet<>(Arrays.asList("attfile", "otapplytype")), Collections.singleton("otdate"),
                new HashSet<>(Arrays.asList("otstartdate", "otenddate", "sdottype")), null).get(bill.getLong("id"));

        // Keys of the failure map are row indexes, and only row 1 failed.
        assertEquals(Collections.singleton(1), result.getFailEnumAndReasonMap().keySet());
        // The message asks for the field labelled start time.
        assertEquals(Collections.singletonList("请填写“开始时间”。"), result.getMsg());
    }
}
