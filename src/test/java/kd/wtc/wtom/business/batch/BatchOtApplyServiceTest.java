/*
 * Tests BatchOtApplyService on a batch overtime bill shown in a BillView. It covers filling a row
 * from its OT-info sub-entry, summarising people and hours, caching a row, editing it,
 * recalculating it and restoring it, checking data rules, and filtering the OT type picker.
 * people() makes one attendance file per name under one plan, and addBatchRow adds a row for a
 * file with a span and an OT type; both tests build on this data.
 */
package kd.wtc.wtom.business.batch;

import static kd.wtc.wtom.example.OtSampleData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.BillResponse;

public class BatchOtApplyServiceTest {

    @Test
    public void formFillsSummarisesRecalculatesAndRestoresARow() {
        Date start = day("2024-01-01");
        Date end = day("2024-12-31");
        long otTypeId = otType("OT1", "Workday OT");
        long compenModeId = compenMode("CM1", "Time off");
        long planId = plan(start, end, rule(start, end, otTypeId, baseSet(start, end), 0L, compenModeId));
        // The third person gets two rows, which the summary counts as one person.
        long[] files = people(start, end, planId, day("2024-03-01"), 10, "Zhang San", "Li Si", "Wang Wu");
        DynamicObject batch = batchBill("BOT-1");
        DynamicObject row = addBatchRow(batch, files[0], time("2024-03-04 18:30"), time("2024-03-04 20:30"), otTypeId);
        addBatchRow(batch, files[1], time("2024-03-04 18:00"), time("2024-03-04 19:00"), otTypeId);
        addBatchRow(batch, files[2], time("2024-03-05 18:30"), time("2024-03-05 20:30"), otTypeId);
        addBatchRow(batch, files[2], time("2024-03-06 18:30"), time("2024-03-06 21:30"), otTypeId);
        BillView view = batchBillView(batch);
        BatchOtApplyService service = BatchOtApplyService.getInstance();

        // the OT info sub-form gave the first row a new span: the row follows its sub-entry
        DynamicObject sub = row.getDynamicObjectCollection("subentryentity").get(0);
        sub.set("otstartdate", time("2024-03-04 19:00"));
        sub.set("otenddate", time("2024-03-04 20:00"));
        sub.set("intottime", HOUR);
        // Copies the sub-entry's span and duration, and the file's person name, onto entry row 0.
        service.fillOtEntryInfo(view, 0);
        assertEquals("Zhang San", row.get("attfilename"));
        assertEquals(time("2024-03-04 19:00"), row.getDate("startdate"));
        assertEquals(HOUR, row.getInt("applytime"));

        // Counts people by file and adds the hours: 1 + 1 + 2 + 3 = 7 after row 0 shrank to one
        // hour.
        service.refreshOtInfoSummary(view);
        assertEquals(3, batch.getInt("countperson"));
        assertEquals(0, BigDecimal.valueOf(7).compareTo(batch.getBigDecimal("totaltimeinhour")));
        assertEquals("共3人", view.<Label>getControl("labelsumperson").getText());

        // the user moves the row to another day: duration, duty date and compensation follow
        service.cacheEntryFields(view, 0);
        view.getModel().setValue("startdate", time("2024-03-07 19:00"), 0);
        // Each model edit is followed by a sync so that the sub-entry follows the row.
        service.syncEntryFieldToSubEntry(view, "startdate", 0);
        view.getModel().setValue("enddate", time("2024-03-07 22:00"), 0);
        service.syncEntryFieldToSubEntry(view, "enddate", 0);
        // 19:00-22:00 on 03-07 gives 3 hours and duty date 03-07, and the compensation mode comes
        // from the plan's rule.
        service.recalculateDutyDateAndCompensate(view, 0);
        // No tips means the recalculation raised no messages.
        assertEquals(Collections.emptyList(), view.getTips());
        assertEquals(3 * HOUR, row.getInt("applytime"));
        assertEquals(day("2024-03-07"), row.getDate("entryotdate"));
        assertEquals(compenModeId, row.getLong("entrycompentype.id"));

        // Brings back the values cached before the edits, the 19:00-20:00 span that came from the
        // sub-entry.
        service.restoreEntryFields(view, 0);
        assertEquals(time("2024-03-04 19:00"), row.getDate("startdate"));
        assertEquals(time("2024-03-04 20:00"), row.getDate("enddate"));
    }

    /** A batch bill of two rows, Zhang San's on 03-04 and Li Si's on 03-05, 18:30-20:30, within their plan. */
    private static DynamicObject twoRowBatch() {
        Date start = day("2024-01-01");
        Date end = day("2024-12-31");
        long otTypeId = otType("OT1", "Workday OT");
        // The rule's compensation mode is 0L here, unlike in the first test.
        long[] files = people(start, end, plan(start, end, rule(start, end, otTypeId, baseSet(start, end), 0L, 0L)),
                day("2024-03-01"), 10, "Zhang San", "Li Si");
        DynamicObject batch = batchBill("BOT-1");
        addBatchRow(batch, files[0], time("2024-03-04 18:30"), time("2024-03-04 20:30"), otTypeId);
        addBatchRow(batch, files[1], time("2024-03-05 18:30"), time("2024-03-05 20:30"), otTypeId);
        return batch;
    }

    @Test
    public void dataRuleReportsARowWhoseOtTypesAreEmpty() {
        DynamicObject batch = twoRowBatch();
        // Leaves row 1 without OT types; the message names that row's person by number and name.
        batch.getDynamicObjectCollection("entryentity").get(1).getDynamicObjectCollection("overworktypes").clear();

        BillResponse response = BatchOtApplyService.getInstance().checkDataRule(batch);

        assertFalse(response.isSuccess());
        assertEquals(Collections.singletonList("E2（Li Si）：请填写“加班类型”。"), response.getMessage());
    }

    @Test
    public void typePickerOpensOnARowWithoutFileOrWithoutDetailRows() {
        DynamicObject batch = twoRowBatch();
        // An organization is set so that the picker has an organization to filter by.
        batch.set("org", 1L);
        DynamicObject noFile = batch.getDynamicObjectCollection("entryentity").get(0);
        noFile.set("attfile", null);
        noFile.set("attfilebasef7", null);
        batch.getDynamicObjectCollection("entryentity").get(1).getDynamicObjectCollection("subentryentity").clear();
        BillView view = batchBillView(batch);

        List<Boolean> offered = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            // Raises the picker event for each row in turn, as the form would before opening the
            // OT type list.
            BeforeF7SelectEvent event = new BeforeF7SelectEvent(new Control("overworktypes"),
                    new DynamicProperty("overworktypes"), row, new ListShowParameter());
            BatchOtApplyService.getInstance().handleOtTypeF7(event, view, view.getModel());
            List<QFilter> filters = ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters();
            // Runs the picker's filters against the OT types; a non-empty result means the row is
            // offered types.
            offered.add(new HRBaseServiceHelper(OT_TYPE).query("id", filters.toArray(new QFilter[0])).length > 0);
        }
        // no file: no plan's types; no detail row: the organization's types, not narrowed by a date
        assertEquals(Arrays.asList(false, true), offered);
    }
}
