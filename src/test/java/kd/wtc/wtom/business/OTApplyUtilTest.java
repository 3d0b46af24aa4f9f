/*
 * Checks which F7 choices OTApplyUtil.setF7Filter leaves on an overtime change bill. The @Before
 * step assigns a plan whose rule has T1 as its main type, a change set that allows T2, and extra
 * rule rows for T2 and T3. Each test stores a parent bill and builds a change bill and its view
 * from it. It then lets setF7Filter add filters to a BeforeF7SelectEvent and reads which numbers
 * those filters pass through offered. The expected lists show the parent row's type plus the types
 * the change set allows, all plan types for a row the parent lacks, and no compensation mode.
 */
package kd.wtc.wtom.business;

import static kd.wtc.wtom.example.OtSampleData.*;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

public class OTApplyUtilTest {

    /** The numbers of the rows of the entity the event's filters let through. */
    private static List<String> offered(BeforeF7SelectEvent event, String entity) {
        // Runs the event's custom filters as a real query, so the result is what the F7 list would
        // show.
        List<String> numbers = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(entity).query("id,number",
                event.getCustomQFilters().toArray(new QFilter[0]))) {
            numbers.add(row.getString("number"));
        }
        return numbers;
    }

    private long employeeId;
    private long fileId;
    private long workdayOt;

    @Before
    public void seedPlanWhoseChangeSetAllowsT2() {
        employeeId = employee("E1", "Ann");
        fileId = attFile(employeeId, day("2024-01-01"), day("2024-12-31"));
        dayShiftRoster(fileId, day("2024-03-04"), 3);
        workdayOt = otType("T1", "Workday OT");
        long changeTo = otType("T2", "Change to");
        long other = otType("T3", "Other");
        long baseSet = baseSet(day("2024-01-01"), day("2024-12-31"));
        // Only T2 is named in the change set, so T3 stays out unless a row is not narrowed.
        long changeSet = changeSetOfTypes(day("2024-01-01"), day("2024-12-31"), changeTo);
        long rule = rule(day("2024-01-01"), day("2024-12-31"), workdayOt, baseSet, changeSet,
                compenMode("CM1", "Pay"));
        // T2 and T3 are added as further rule rows under the same base set, making all three plan
        // types.
        ruleRow(rule, changeTo, baseSet);
        ruleRow(rule, other, baseSet);
        assignPlan(fileId, plan(day("2024-01-01"), day("2024-12-31"), rule), day("2024-01-01"), day("2024-12-31"));
    }

    @Test
    public void changeBillF7sOfferThePlansTypesTheChangeSetAllowsAndNoCompensationModeToChoose() {
        DynamicObject parent = storedBill(fileId, employeeId, "C", OtApplyTypeEnum.OT_SD, "2024-03-05", "19:00", "20:00");
        // The parent row's type has to be set before saving, because the change bill's filter
        // reads the stored parent.
        parent.getDynamicObjectCollection("sdentry").get(0).set("sdottype", workdayOt);
        new HRBaseServiceHelper(OT_BILL).save(new DynamicObject[] {parent});
        BillView view = billView("wtom_otbillchange", changeBill(parent, "wtom_otbillchange"));
        // Row index 0 is the row copied from the parent.
        BeforeF7SelectEvent type = new BeforeF7SelectEvent(null, new DynamicProperty("sdottype"), 0,
                new ListShowParameter());
        BeforeF7SelectEvent compensation = new BeforeF7SelectEvent(null, new DynamicProperty("compentyped"), 0,
                new ListShowParameter());

        OTApplyUtil.setF7Filter(type, view, view.getModel(), new HRBaseServiceHelper("wtom_otbillchange"));
        OTApplyUtil.setF7Filter(compensation, view, view.getModel(), new HRBaseServiceHelper("wtom_otbillchange"));

        // T1 comes from the parent row and T2 from the change set, while T3 is filtered out.
        assertEquals(Arrays.asList("T1", "T2"), offered(type, OT_TYPE));
        // The compensation F7 filter lets no row through at all.
        assertEquals(Collections.emptyList(), offered(compensation, COMPEN_MODE));
    }

    @Test
    public void changeBillTypeF7ForAnAddedRowIsNotNarrowedAndForAByDurationBillReadsTheParentsScentry() {
        DynamicObject sdParent = storedBill(fileId, employeeId, "C", OtApplyTypeEnum.OT_SD, "2024-03-05", "19:00", "20:00");
        sdParent.getDynamicObjectCollection("sdentry").get(0).set("sdottype", workdayOt);
        DynamicObject scParent = storedBill(fileId, employeeId, "C", OtApplyTypeEnum.OT_SC, "2024-03-05", "19:00", "20:00");
        scParent.getDynamicObjectCollection("scentry").get(0).set("scottype", workdayOt);
        new HRBaseServiceHelper(OT_BILL).save(new DynamicObject[] {sdParent, scParent});
        DynamicObject sdChange = changeBill(sdParent, "wtom_otbillchange");
        // Adds a second row with no type, so it has no matching row in the parent.
        addSdRow(sdChange, time("2024-03-06 19:00"), time("2024-03-06 20:00"), 0L);
        BillView sdView = billView("wtom_otbillchange", sdChange);
        BillView scView = billView("wtom_otbillchange", changeBill(scParent, "wtom_otbillchange"));
        // Index 1 points at the added row.
        BeforeF7SelectEvent addedRow = new BeforeF7SelectEvent(null, new DynamicProperty("sdottype"), 1,
                new ListShowParameter());
        BeforeF7SelectEvent byDuration = new BeforeF7SelectEvent(null, new DynamicProperty("scottype"), 0,
                new ListShowParameter());

        OTApplyUtil.setF7Filter(addedRow, sdView, sdView.getModel(), new HRBaseServiceHelper("wtom_otbillchange"));
        OTApplyUtil.setF7Filter(byDuration, scView, scView.getModel(), new HRBaseServiceHelper("wtom_otbillchange"));

        // The added row gets all three plan types, without the change-set narrowing.
        assertEquals(Arrays.asList("T1", "T2", "T3"), offered(addedRow, OT_TYPE));
        // For a by-duration bill the parent's scentry is read instead of sdentry, which gives the
        // same narrowing as the by-span case.
        assertEquals(Arrays.asList("T1", "T2"), offered(byDuration, OT_TYPE));
    }
}
