/*
 * Checks that setFilter rewrites conditions on the row field entryotdate, in place in the event's
 * filter list, into conditions on the bill's startdate and enddate. The effect is that a bill is
 * kept when its date span overlaps the requested range. Bills are unsaved objects tested in memory
 * with QFilter.testAll.
 */
package kd.wtc.wtom.business.web;

import static kd.wtc.wtom.example.OtSampleData.day;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;

public class OtApplyFilterServiceTest {

    /**
     * Builds an unsaved bill in status "C" spanning start to end, enough for the rewritten filters
     * to be evaluated.
     */
    private static DynamicObject bill(String start, String end) {
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("wtom_overtimeapplybill"));
        bill.set("billstatus", "C");
        bill.set("startdate", day(start));
        bill.set("enddate", day(end));
        return bill;
    }

    @Test
    public void otDateRangeBecomesAFilterOnTheBillsStartAndEndDates() {
        // The range 03-10 to 03-20 is one filter, and the status filter follows it in the list.
        QFilter range = new QFilter("entryotdate", ">=", day("2024-03-10"));
        range.and(new QFilter("entryotdate", "<=", day("2024-03-20")));
        List<QFilter> filters = new ArrayList<>(Arrays.asList(range, new QFilter("billstatus", "=", "C")));
        SetFilterEvent event = new SetFilterEvent(filters);

        OtApplyFilterService.setFilter(event);

        List<Boolean> kept = new ArrayList<>();
        for (DynamicObject bill : Arrays.asList(bill("2024-03-12", "2024-03-13"), bill("2024-03-08", "2024-03-11"),
                bill("2024-03-19", "2024-03-22"), bill("2024-03-01", "2024-03-30"), bill("2024-03-01", "2024-03-09"),
                bill("2024-03-21", "2024-03-22"))) {
            kept.add(QFilter.testAll(bill, filters.toArray(new QFilter[0])));
        }
        // Bills 03-12..13, 03-08..11, 03-19..22 and 03-01..30 overlap the range; 03-01..09 ends
        // before it and 03-21..22 starts after it.
        assertEquals(Arrays.asList(true, true, true, true, false, false), kept);
        // setFilter also adds a custom isnewbill filter and orders by create time, then modify
        // time, both descending.
        assertEquals("isnewbill", event.getCustomQFilters().get(0).getProperty());
        assertEquals("createtime desc,modifytime desc", event.getOrderBy());
    }

    @Test
    public void singleOtDateComparisonKeepsTheBillsWithADayThatMeetsIt() {
        QFilter from = new QFilter("entryotdate", ">=", day("2024-03-10"));
        QFilter approvedUntil = new QFilter("billstatus", "=", "C");
        // The "<=" bound is nested inside the status filter, so the rewrite must reach conditions
        // joined with and.
        approvedUntil.and(new QFilter("entryotdate", "<=", day("2024-03-20")));
        List<QFilter> fromFilters = new ArrayList<>(Arrays.asList(from));
        List<QFilter> untilFilters = new ArrayList<>(Arrays.asList(approvedUntil));

        OtApplyFilterService.setFilter(new SetFilterEvent(fromFilters));
        OtApplyFilterService.setFilter(new SetFilterEvent(untilFilters));

        List<Boolean> kept = new ArrayList<>();
        for (DynamicObject bill : Arrays.asList(bill("2024-03-08", "2024-03-11"), bill("2024-03-01", "2024-03-09"),
                bill("2024-03-21", "2024-03-22"))) {
            kept.add(QFilter.testAll(bill, fromFilters.toArray(new QFilter[0])));
            kept.add(QFilter.testAll(bill, untilFilters.toArray(new QFilter[0])));
        }
        // Pairs per bill are (from, until): 03-08..11 passes both; 03-01..09 fails ">= 03-10"
        // because it ends on 03-09; 03-21..22 fails "<= 03-20" because it starts on 03-21. So ">="
        // tests enddate and "<=" tests startdate.
        assertEquals(Arrays.asList(true, true, false, true, true, false), kept);
    }
}
