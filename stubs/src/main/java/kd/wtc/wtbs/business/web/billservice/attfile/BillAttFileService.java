// Stand-in for the base services' BillAttFileService: attendance-file versions (the version in force on a date) and the employee's job-detail time line.
package kd.wtc.wtbs.business.web.billservice.attfile;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.billservice.BillAttFileAndJobDetail;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * A version is valid from "startdate" to "enddate" and carries its file's id in "boid"; the row
 * whose id is the file's id is the file's current row (its whole validity), the others are its
 * dated versions. A job detail is valid from its start date to its end date. Both ends are
 * inclusive, a missing end is open.
 */
public class BillAttFileService {

    private static final BillAttFileService INSTANCE = new BillAttFileService();

    public static BillAttFileService getInstance() {
        return INSTANCE;
    }

    /**
     * Every version of each file, by file id (an empty list for a file with none): the current row
     * first, then the dated versions by start date.
     */
    public Map<Long, List<DynamicObject>> getAllAttFileVersion(Set<Long> attFileBoIds) {
        AttFileQueryParam param = new AttFileQueryParam();
        param.setAuthCheck(Boolean.FALSE);
        param.setSetBoIds(attFileBoIds);
        Map<Long, List<DynamicObject>> result = new HashMap<>(attFileBoIds.size() * 2 + 1);
        for (Long attFileBoId : attFileBoIds) {
            result.put(attFileBoId, new ArrayList<>(4));
        }
        for (DynamicObject version : AttFileQueryServiceImpl.getInstance().queryAttFiles(param)) {
            List<DynamicObject> versions = result.get(version.getLong("boid"));
            if (versions != null) {
                versions.add(version);
            }
        }
        for (List<DynamicObject> versions : result.values()) {
            versions.sort(Comparator.comparing((DynamicObject version) -> !version.getBoolean("iscurrentversion"))
                    .thenComparing(version -> version.getDate("startdate"), Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        return result;
    }

    /**
     * The version of one file valid on the date (a dated version before the current row), or null.
     */
    public DynamicObject getAttFileVersionByDate(List<DynamicObject> versions, Date date) {
        if (versions == null || versions.isEmpty()) {
            return null;
        }
        return UnifyBillCommonHelper.getSeqHisDyByDate(versions.get(0).getLong("boid"), date, versions);
    }

    /**
     * The spans of days from start to end on which the file has a version but no job detail
     * covers the day.
     */
    public List<Tuples.Tuple2<LocalDate, LocalDate>> missJobDetail(LocalDate start, LocalDate end,
                                                                  List<DynamicObject> attFileVersions,
                                                                  List<BillAttFileAndJobDetail> jobDetails) {
        List<Tuples.Tuple2<LocalDate, LocalDate>> timeLine = convertJobDetailToTimeLine(jobDetails);
        List<Tuples.Tuple2<LocalDate, LocalDate>> gaps = new ArrayList<>(2);
        LocalDate gapStart = null;
        for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
            boolean missing = getAttFileVersionByDate(attFileVersions, WTCDateUtils.toDate(day)) != null
                    && !covers(timeLine, day);
            if (missing && gapStart == null) {
                gapStart = day;
            } else if (!missing && gapStart != null) {
                gaps.add(new Tuples.Tuple2<>(gapStart, day.minusDays(1)));
                gapStart = null;
            }
        }
        if (gapStart != null) {
            gaps.add(new Tuples.Tuple2<>(gapStart, end));
        }
        return gaps;
    }

    /**
     * The job details as (start day, end day) spans, in start order (a null day is open).
     */
    public List<Tuples.Tuple2<LocalDate, LocalDate>> convertJobDetailToTimeLine(List<BillAttFileAndJobDetail> jobDetails) {
        List<Tuples.Tuple2<LocalDate, LocalDate>> timeLine = new ArrayList<>(jobDetails.size());
        for (BillAttFileAndJobDetail jobDetail : jobDetails) {
            timeLine.add(new Tuples.Tuple2<>(WTCDateUtils.toLocalDate(jobDetail.getStartDate()),
                    WTCDateUtils.toLocalDate(jobDetail.getEndDate())));
        }
        timeLine.sort(Comparator.comparing(span -> span.item1, Comparator.nullsFirst(Comparator.naturalOrder())));
        return timeLine;
    }

    /**
     * Whether every one of the dates lies in a span of the time line.
     */
    public boolean inJobDetailInfo(List<Tuples.Tuple2<LocalDate, LocalDate>> timeLine, Set<Date> dates) {
        for (Date date : dates) {
            if (!covers(timeLine, WTCDateUtils.toLocalDate(date))) {
                return false;
            }
        }
        return true;
    }

    private static boolean covers(List<Tuples.Tuple2<LocalDate, LocalDate>> timeLine, LocalDate day) {
        for (Tuples.Tuple2<LocalDate, LocalDate> span : timeLine) {
            if ((span.item1 == null || !day.isBefore(span.item1)) && (span.item2 == null || !day.isAfter(span.item2))) {
                return true;
            }
        }
        return false;
    }
}
