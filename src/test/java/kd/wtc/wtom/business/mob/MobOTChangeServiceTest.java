/*
 * Tests MobOTChangeService on a mobile change bill made from a stored SC bill. setOtBillInfo and
 * setChangeTitleInfo fill the apply-type label, the row captions and the title.
 * releaseMutexIfIsCurrentUser then removes only the current user's data lock on the change bill
 * and leaves other users' locks on the same object.
 */
package kd.wtc.wtom.business.mob;

import static kd.wtc.wtom.example.OtSampleData.*;
import static org.junit.Assert.assertEquals;


import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.id.ID;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

public class MobOTChangeServiceTest {

    @Test
    public void changeBillCaptionsTitleAndOwnLockReleased() {
        long employeeId = employee("E1", "Ann");
        long fileId = attFile(employeeId, day("2024-01-01"), day("2024-12-31"));
        // The stored bill has two spans on 03-05, 19:00-21:00 and 21:00-22:30, which give the
        // change bill two detail rows.
        DynamicObject parent = storedBill(fileId, employeeId, "C", OtApplyTypeEnum.OT_SC, "2024-03-05",
                "19:00", "21:00", "21:00", "22:30");
        DynamicObject change = changeBill(parent, "wtom_otbillchange_m");
        MobileBillView view = mobileChangeView("wtom_otbillchange_m", change);
        MobOTChangeService service = MobOTChangeService.getInstance();

        service.setOtBillInfo(view, "1", false);
        service.setChangeTitleInfo(view);

        assertEquals("按时长", ((Label) view.getControl("otapplytype")).getText());
        // Row captions count from 1, so row index 1 reads as detail 2.
        assertEquals("加班明细2", view.getModel().getValue("billentryname_long", 1));
        assertEquals("Ann的加班变更单", ((Label) view.getControl("billtitle")).getText());

        long changeId = change.getLong("id");
        long otherUser = ID.genLongId();
        // Both locks are on the same change bill; the service is given the mobile form id, and the
        // locks use the base entity.
        dataLock("wtom_otbillchange", changeId, RequestContext.get().getCurrUserId());
        dataLock("wtom_otbillchange", changeId, otherUser);
        service.releaseMutexIfIsCurrentUser(changeId, "wtom_otbillchange_m");

        // Only the other user's lock is left.
        DynamicObject[] locks = new HRBaseServiceHelper(DATA_LOCK).query("user",
                new QFilter[]{new QFilter("objectid", "=", String.valueOf(changeId))});
        assertEquals(1, locks.length);
        assertEquals(otherUser, locks[0].getLong("user.id"));
    }
}
