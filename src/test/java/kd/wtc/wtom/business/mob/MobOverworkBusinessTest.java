/*
 * Tests MobOverworkBusiness on the mobile self-apply form. It covers the applicant defaulting from
 * the current user, switching between apply by span ("1") and by duration ("2"), keeping duration
 * rows matched to picked dates, totalling durations, and deleting or clearing rows. form() opens a
 * new bill and applies the chosen type through initApplyType, which every test needs before it
 * works on rows. rows() renders the duration rows so that whole lists can be compared.
 */
package kd.wtc.wtom.business.mob;

import static kd.wtc.wtom.example.OtSampleData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.id.ID;
import kd.bos.mvc.bill.MobileBillView;

public class MobOverworkBusinessTest {

    /**
     * One shared instance serves every test; each test works on its own view.
     */
    private static final MobOverworkBusiness BUSINESS = MobOverworkBusiness.getInstance();

    private static final String FORM = "wtom_otbillself_m";

    /** A new bill on the mobile apply form, switched to the apply type ("1" by time span, "2" by duration). */
    private static MobileBillView form(String applyType) {
        MobileBillView view = mobileApplyView(FORM, newBill(FORM));
        view.getModel().setValue("otapplytype", applyType);
        BUSINESS.initApplyType(view);
        return view;
    }

    /** The rows' dates ("yyyy-MM-dd") and reasons, "date/reason". */
    private static List<String> rows(MobileBillView view) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity("scentry")) {
            rows.add(String.format("%tF/%s", row.getDate("otdate"), row.get("otreson")));
        }
        return rows;
    }

    @Test
    public void selfApplicantByDurationRowsAndTheirTotal() {
        long employeeId = employee("E1", "Ann");
        long fileId = attFile(employeeId, day("2024-01-01"), day("2024-12-31"));
        // A user bound to the employee is made current so that initOverworkPersonsele finds Ann as
        // the applicant.
        long userId = ID.genLongId();
        employeeUser(employeeId, userId);
        long previousUser = RequestContext.get().getCurrUserId();
        RequestContext.get().setCurrUserId(userId);
        MobileBillView view = form("1");
        try {
            BUSINESS.initOverworkPersonsele(view);
        } finally {
            // Puts the previous user back even if the call throws, so later tests keep their user.
            RequestContext.get().setCurrUserId(previousUser);
        }
        IDataModel model = view.getModel();
        assertEquals(employeeId, model.getDataEntity().getLong("employee.id"));
        assertEquals(fileId, model.getDataEntity().getLong("attfile.id"));
        assertEquals("Ann", view.getPageCache().get("selectpersonname"));
        // Apply by span starts with one empty span row.
        assertEquals(1, model.getEntryEntity("sdentry").size());

        model.setValue("otapplytype", "2");
        BUSINESS.initApplyType(view);
        BUSINESS.setSelectDates(view, Arrays.asList("2024-03-04", "2024-03-05"));
        // 7200 s + 5400 s = 12600 s, shown as 3h30min.
        model.setValue("otdtime", 7200, 0);
        model.setValue("otdtime", 5400, 1);
        BUSINESS.setTotelDateLong(view);

        // Switching to apply by duration drops the span rows.
        assertEquals(0, model.getEntryEntity("sdentry").size());
        assertEquals(2, model.getEntryEntity("scentry").size());
        assertEquals("3h30min", ((Label) view.getControl("totaltime")).getText());
    }

    @Test
    public void pickedDatesKeepEachRowUnderItsDate() {
        MobileBillView view = form("2");
        BUSINESS.setSelectDates(view, Arrays.asList("2024-03-04", "2024-03-06", "2024-03-08"));
        for (int row = 0; row < 3; row++) {
            view.getModel().setValue("otreson", "r" + row, row);
        }

        // Rows of dates that stay keep their reasons; new dates get empty rows, and the rows
        // follow date order.
        BUSINESS.setSelectDates(view, Arrays.asList("2024-03-04", "2024-03-05", "2024-03-06", "2024-03-07", "2024-03-08"));
        assertEquals(Arrays.asList("2024-03-04/r0", "2024-03-05/null", "2024-03-06/r1", "2024-03-07/null",
                "2024-03-08/r2"), rows(view));
        assertEquals("2024-03-04,2024-03-05,2024-03-06,2024-03-07,2024-03-08",
                ((Label) view.getControl("selectedoverdate")).getText());

        // Dropping dates drops only their rows.
        BUSINESS.setSelectDates(view, Arrays.asList("2024-03-04", "2024-03-07", "2024-03-08"));
        assertEquals(Arrays.asList("2024-03-04/r0", "2024-03-07/null", "2024-03-08/r2"), rows(view));

        // An empty pick removes every row and leaves no selected dates.
        BUSINESS.setSelectDates(view, Collections.emptyList());
        assertEquals(0, view.getModel().getEntryEntity("scentry").size());
        assertEquals(Collections.emptyList(), BUSINESS.getSelectedDateList(view));
    }

    @Test
    public void deletingAndClearingRows() {
        MobileBillView view = form("2");
        BUSINESS.setSelectDates(view, Arrays.asList("2024-03-04", "2024-03-05"));
        // Marks the second row as the one to delete.
        view.getModel().setEntryCurrentRowIndex("scentry", 1);
        BeforeDoOperationEventArgs asked = new BeforeDoOperationEventArgs(new ListSelectedRowCollection());
        // Delete is cancelled first, and a confirmation whose callback id ends in the "_long"
        // suffix is asked for.
        BUSINESS.handleBeforeDeleteEntry(view, asked, new AbstractMobFormPlugin());
        assertTrue(asked.isCancel());
        assertEquals("vectorap_long", view.getConfirms().get(0).getListener().getCallBackId());

        // deleteEntry removes the current row and returns its date.
        assertEquals("2024-03-05", BUSINESS.deleteEntry(view, "_long"));
        assertEquals(Collections.singletonList("2024-03-04/null"), rows(view));

        BeforeDoOperationEventArgs refused = new BeforeDoOperationEventArgs(new ListSelectedRowCollection());
        // With one row left, delete is refused with a tip and no new confirmation.
        BUSINESS.handleBeforeDeleteEntry(view, refused, new AbstractMobFormPlugin());
        assertTrue(refused.isCancel());
        assertEquals(1, view.getConfirms().size());
        assertFalse(view.getTips().isEmpty());

        // Clears the rows of both kinds.
        BUSINESS.cleanEndity(view);
        assertEquals(0, view.getModel().getEntryEntity("scentry").size());
        assertEquals(0, view.getModel().getEntryEntity("sdentry").size());

        MobileBillView spans = form("1");
        // After clearing, apply by span is left with one empty span row.
        BUSINESS.cleanEndity(spans);
        assertEquals(1, spans.getModel().getEntryEntity("sdentry").size());
    }
}
