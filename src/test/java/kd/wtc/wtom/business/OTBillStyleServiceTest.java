/*
 * Checks how OTBillStyleService keeps the single-row page of a single-row bill in step with the
 * bill form. open stores such a bill and opens it, then has handleSingleStyle open the page. The
 * page id is read from the bill view's page cache. The tests then drive the service's save, close
 * and cancel hooks on the bill view and check the page's values, status and enabled fields.
 */
package kd.wtc.wtom.business;

import static kd.wtc.wtom.example.OtSampleData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.OperationResult;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

public class OTBillStyleServiceTest {

    private static final OTBillStyleService SERVICE = OTBillStyleService.getInstance();

    private BillView view;

    private FormView single;

    /** A stored single-row style SD bill open on its form, and its single-row page opened. */
    private void open() {
        long employeeId = employee("E1", "Ann");
        long fileId = attFile(employeeId, day("2024-01-01"), day("2024-12-31"));
        DynamicObject bill = bill(fileId, employeeId, OtApplyTypeEnum.OT_SD);
        // Billstyle "1" is the single-row style, so handleSingleStyle opens a separate page for
        // the row.
        bill.set("billstyle", "1");
        addSdRow(bill, time("2024-03-05 19:00"), time("2024-03-05 21:00"), otType("T1", "Workday OT"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper(OT_BILL);
        helper.save(new DynamicObject[] {bill});
        view = billView(OT_BILL, helper.loadSingle(bill.getLong("id")));
        SERVICE.handleSingleStyle(view, "wtom_otsinglebill");
        // handleSingleStyle stores the page id under this cache key, and that is the only way to
        // reach the page.
        single = (FormView) view.getView(view.getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID"));
    }

    @Test
    public void singlePageTakesTheRowAfterASaveAndClosingWithChangesAsks() {
        open();
        assertEquals(time("2024-03-05 21:00"), single.getModel().getValue("otenddate"));
        // The change is made on the bill form, not on the page.
        view.getModel().setValue("otenddate", time("2024-03-05 22:00"), 0);
        view.getFormShowParameter().setStatus(OperationStatus.VIEW);

        // Runs as after a successful save. The map gives row 0 the value FALSE.
        SERVICE.changeSingleFlexStatus(view, new AfterDoOperationEventArgs(new FormOperate("save", null),
                new OperationResult(true)), Collections.singletonMap(0, Boolean.FALSE));
        BeforeClosedEvent close = new BeforeClosedEvent();
        SERVICE.singleBeforeCloseEvent(view, close, new AbstractBillPlugIn());

        assertEquals(time("2024-03-05 22:00"), single.getModel().getValue("otenddate"));
        assertEquals(OperationStatus.VIEW, single.getFormShowParameter().getStatus());
        assertEquals(Boolean.FALSE, single.getEnable("compentyped"));
        assertFalse(single.getModel().getDataChanged());
        // Closing is cancelled because the bill still holds the end time change, and a confirm is
        // raised instead.
        assertTrue(close.isCancel());
        // The confirm detail names each changed header field by its caption.
        assertEquals("单据头变动字段：结束时间", view.getConfirms().get(0).getDetail());
    }

    @Test
    public void cancellingTheBillLocksThePageAndZeroesItsTime() {
        open();
        view.getModel().setValue("iscancel", Boolean.TRUE);

        // Reads iscancel from the bill model, and the page follows it.
        SERVICE.changeSingleFlexCancelStatus(view, view.getModel(), null, null);

        assertEquals(Boolean.FALSE, single.getEnable("otstartdate"));
        // A cancelled bill's time shows as the text "0".
        assertEquals("0", single.getModel().getValue("ottime"));
    }
}
