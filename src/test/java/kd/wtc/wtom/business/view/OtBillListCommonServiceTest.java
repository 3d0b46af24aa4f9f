/*
 * Tests the guard run before a change operation on overtime bill lists. It cancels the event and
 * leaves a tip on the list unless exactly one bill in status "C" is selected. With the parameter
 * checkbillbustypeonop on, it also refuses, on each list, the apply types that list may not
 * change. Each test seeds an employee rostered from 03-04 for three days. stored() saves a bill on
 * 03-05 created by user 2.
 */
package kd.wtc.wtom.business.view;

import static kd.wtc.wtom.example.OtSampleData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.id.ID;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

public class OtBillListCommonServiceTest {

    private long employeeId;

    private long fileId;

    private void seed() {
        employeeId = employee("E1", "Ann");
        fileId = attFile(employeeId, day("2024-01-01"), day("2024-12-31"));
        // Three days from 03-04 cover 03-05, the date of every stored bill.
        dayShiftRoster(fileId, day("2024-03-04"), 3);
    }

    /** A stored bill of the status and apply type (applytyperadio) on 2024-03-05, made by user 2. */
    private DynamicObject stored(String status, String applyTypeRadio) {
        DynamicObject bill = storedBill(fileId, employeeId, status, OtApplyTypeEnum.OT_SD, "2024-03-05", "19:00", "20:00");
        bill.set("applytyperadio", applyTypeRadio);
        // User 2 is never the current user in these tests, so the bill always counts as made by
        // someone else.
        bill.set("creator", 2L);
        new HRBaseServiceHelper(OT_BILL).save(new DynamicObject[] {bill});
        return bill;
    }

    /** Runs the change guard on the list of the bill form with the bills selected; returns the event. */
    private static BeforeDoOperationEventArgs change(ListView list, DynamicObject... bills) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (DynamicObject bill : bills) {
            // Each selected row carries the bill id and its status, and the guard reads the status
            // from here.
            rows.add(new ListSelectedRow(bill.getLong("id"), bill.getString("billstatus")));
        }
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(rows);
        // The guard reports through the event's cancel flag and the list view's tips, and both are
        // asserted by callers.
        new OtBillListCommonService().beforeDoOperationOfChange(args, list);
        return args;
    }

    @Test
    public void oneApprovedBillAppliedByTheEmployeeMayBeChanged() {
        seed();
        ListView list = listView("wtom_otbillself");

        // With status "C", apply type "0" and the parameter off, the change proceeds and no tip is
        // left.
        assertFalse(change(list, stored("C", "0")).isCancel());
        assertTrue(list.getTips().isEmpty());
    }

    @Test
    public void changeOfNoneOrTwoBillsOrOfAnUnapprovedOneIsCancelledWithItsTip() {
        seed();
        // Separate views keep each case's tips apart.
        ListView none = listView("wtom_overtimeapplybill");
        ListView two = listView("wtom_overtimeapplybill");
        ListView unapproved = listView("wtom_overtimeapplybill");

        assertTrue(change(none).isCancel());
        // Two bills are refused on count alone, even though both are in status "C".
        assertTrue(change(two, stored("C", "1"), stored("C", "1")).isCancel());
        // Status "B" is refused with the approved-only tip.
        assertTrue(change(unapproved, stored("B", "1")).isCancel());

        // The tip asks the user to select exactly one bill to change.
        assertEquals(Collections.singletonList("请选择一条单据变更。"), none.getTips());
        assertEquals(Collections.singletonList("请选择一条单据变更。"), two.getTips());
        assertEquals(Collections.singletonList("只允许变更审批通过的单据。"), unapproved.getTips());
    }

    @Test
    public void ownBillRulesRefuseBillsOthersMadeForTheUser() {
        seed();
        // Turns on the own-bill checks; the finally block deletes the parameter so that other
        // tests run with it off.
        long paramId = param("checkbillbustypeonop", "true");
        long userId = ID.genLongId();
        // Links the employee to a new user, so the current user owns the bills but did not create
        // them.
        employeeUser(employeeId, userId);
        // The current user lives on the shared request context, so it is restored in finally even
        // if an assertion fails.
        long previousUser = RequestContext.get().getCurrUserId();
        RequestContext.get().setCurrUserId(userId);
        try {
            ListView self = listView("wtom_otbillself");
            ListView forOthers = listView("wtom_overtimeapplybill");

            assertTrue(change(self, stored("C", "2")).isCancel());
            assertTrue(change(forOthers, stored("C", "1")).isCancel());

            // The self-service list refuses type "2", a bill others applied for the user; the
            // forOthers list refuses type "1", a bill started on the user's behalf.
            assertEquals(Collections.singletonList("不可在本人申请页面变更他人为我申请的单据。"), self.getTips());
            assertEquals(Collections.singletonList("此单由他人代您发起，无法变更。"), forOthers.getTips());
        } finally {
            RequestContext.get().setCurrUserId(previousUser);
            MemStore.delete(PARAM, paramId);
        }
    }
}
