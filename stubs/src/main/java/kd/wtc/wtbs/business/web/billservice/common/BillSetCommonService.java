// Stand-in for the base services' BillSetCommonService: the date range over which a plan, rule or base-set version applies to an attendance-file version.
package kd.wtc.wtbs.business.web.billservice.common;

import java.time.LocalDate;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.billservice.BillSetSpiltRangeQuery;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * A range is where every given version is valid at once: the latest "startdate" to the earliest
 * "enddate" among them (a missing bound, or a missing version, leaves that side open, null);
 * without the version whose range is asked (plan, rule, base set) there is no range (null). The
 * engine and limit conditions are written in the host's rule language, which cannot be known
 * here, so they do not narrow the range.
 */
public class BillSetCommonService {

    private static final BillSetCommonService INSTANCE = new BillSetCommonService();

    public static BillSetCommonService getInstance() {
        return INSTANCE;
    }

    public Tuples.Tuple2<LocalDate, LocalDate> splitHisPlanRange(DynamicObject attFileVersionDy, DynamicObject sideTableDy,
                                                                 DynamicObject planVersionDy, LocalDate baseDate) {
        return planVersionDy == null ? null : intersect(attFileVersionDy, sideTableDy, planVersionDy);
    }

    public Tuples.Tuple2<LocalDate, LocalDate> splitHisRuleRange(DynamicObject attFileVersionDy, DynamicObject sideTableDy,
                                                                 DynamicObject planVersionDy, String engineCondition,
                                                                 DynamicObject ruleVersionDy, LocalDate baseDate) {
        return ruleVersionDy == null ? null : intersect(attFileVersionDy, sideTableDy, planVersionDy, ruleVersionDy);
    }

    public Tuples.Tuple2<LocalDate, LocalDate> splitHisBaseSet(BillSetSpiltRangeQuery query) {
        return query.getCalSetVersionDy() == null ? null : intersect(query.getAttFileVersionDy(),
                query.getSideTableDy(), query.getPlanVersionDy(), query.getRuleVersionDy(), query.getCalSetVersionDy());
    }

    private static Tuples.Tuple2<LocalDate, LocalDate> intersect(DynamicObject... versions) {
        LocalDate start = null;
        LocalDate end = null;
        for (DynamicObject version : versions) {
            if (version == null) {
                continue;
            }
            Date versionStart = version.getDate("startdate");
            Date versionEnd = version.getDate("enddate");
            if (versionStart != null) {
                LocalDate day = WTCDateUtils.toLocalDate(versionStart);
                start = start == null || day.isAfter(start) ? day : start;
            }
            if (versionEnd != null) {
                LocalDate day = WTCDateUtils.toLocalDate(versionEnd);
                end = end == null || day.isBefore(end) ? day : end;
            }
        }
        return new Tuples.Tuple2<>(start, end);
    }
}
