// Stand-in for the base services' UnifyBillCommonHelper: finds rows and duty-date infos among the unify-bill results, and picks history versions in force.
package kd.wtc.wtbs.business.web.applybill.commonhelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * History versions are rows of their entity carrying "boid" (the business object they version)
 * and their validity "startdate".."enddate" (days, inclusive; a missing end is open), so a version
 * is in force all through its last day. The row whose id is the business object's id is its
 * current row ("iscurrentversion" true, spanning its whole validity); the other rows are its dated
 * versions.
 */
public class UnifyBillCommonHelper {

    /**
     * The duty-date infos of the first row of a bill of that attendance file whose query span is
     * exactly start..end (and whose type is typeId when one is given); empty when none.
     */
    public static List<UnifyBillDutyInfoResult> matchOneBillDutyDateInfo(long attFileBoId, Date start, Date end,
                                                                          Long typeId, List<UnifyBillResult> billResults) {
        for (UnifyBillResult billResult : billResults) {
            if (billResult.getAttFileBoId() != attFileBoId) {
                continue;
            }
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                if (sameSpan(entryResult, start, end) && (typeId == null || typeId == entryResult.getTypeId())) {
                    return entryResult.getDutyInfos();
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * The duty-date infos of row entryIndex of the bill; empty when the row is not there.
     */
    public static List<UnifyBillDutyInfoResult> matchDutyInfoByBillIdAndIndex(long billId, int entryIndex,
                                                                              List<UnifyBillResult> billResults) {
        UnifyBillEntryResult entryResult = matchEntryInfo(billId, entryIndex, billResults);
        return entryResult == null ? Collections.emptyList() : entryResult.getDutyInfos();
    }

    /**
     * The first row of a bill of that attendance file whose query span is exactly start..end, or null.
     */
    public static UnifyBillEntryResult matchEntryInfo(long attFileBoId, Date start, Date end,
                                                      List<UnifyBillResult> billResults) {
        for (UnifyBillResult billResult : billResults) {
            if (billResult.getAttFileBoId() != attFileBoId) {
                continue;
            }
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                if (sameSpan(entryResult, start, end)) {
                    return entryResult;
                }
            }
        }
        return null;
    }

    /**
     * Row entryIndex of the bill, or null (also for an index of -1).
     */
    public static UnifyBillEntryResult matchEntryInfo(long billId, int entryIndex, List<UnifyBillResult> billResults) {
        for (UnifyBillResult billResult : billResults) {
            if (billResult.getBillId() != billId) {
                continue;
            }
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                if (entryResult.getEntryIndex() == entryIndex) {
                    return entryResult;
                }
            }
        }
        return null;
    }

    /**
     * Every stored history version of the given business objects of the entity whose validity
     * overlaps min..max (a null bound is open).
     */
    public static DynamicObject[] getAllSeqHisDys(String entityName, Date min, Date max, Set<Long> boIds) {
        if (boIds == null || boIds.isEmpty()) {
            return new DynamicObject[0];
        }
        DynamicObject[] rows = new HRBaseServiceHelper(entityName).query("id,boid,startdate,enddate",
                new QFilter[]{new QFilter("boid", "in", boIds)});
        List<DynamicObject> result = new ArrayList<>(rows.length);
        min = min == null ? null : WTCDateUtils.getDayStartTime(min);
        max = max == null ? null : WTCDateUtils.getDayStartTime(max);
        for (DynamicObject row : rows) {
            Date start = row.getDate("startdate");
            Date end = row.getDate("enddate");
            if ((max == null || start == null || !start.after(max)) && (min == null || end == null || !end.before(min))) {
                result.add(row);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /**
     * The version of business object boId in force on date among hisDys, or null: a dated version
     * when one covers the date, else the current row when it does.
     */
    public static DynamicObject getSeqHisDyByDate(long boId, Date date, List<DynamicObject> hisDys) {
        DynamicObject currentRow = null;
        Date day = WTCDateUtils.getDayStartTime(date);
        for (DynamicObject hisDy : hisDys) {
            if (hisDy.getLong("boid") != boId) {
                continue;
            }
            Date start = hisDy.getDate("startdate");
            Date end = hisDy.getDate("enddate");
            if ((start == null || !start.after(day)) && (end == null || !end.before(day))) {
                if (!hisDy.getBoolean("iscurrentversion")) {
                    return hisDy;
                }
                currentRow = hisDy;
            }
        }
        return currentRow;
    }

    /**
     * The stored version of business object boId of the entity in force on date, or null.
     */
    public static DynamicObject getHisDyByDate(String entityName, long boId, Date date) {
        if (boId == 0L || date == null) {
            return null;
        }
        return getSeqHisDyByDate(boId, date,
                Arrays.asList(getAllSeqHisDys(entityName, date, date, Collections.singleton(boId))));
    }

    private static boolean sameSpan(UnifyBillEntryResult entryResult, Date start, Date end) {
        return Objects.equals(entryResult.getDutyDateQueryStartTime(), start)
                && Objects.equals(entryResult.getDutyDateQueryEndTime(), end);
    }
}
