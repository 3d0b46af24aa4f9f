// Stand-in for the base services' WTCHisServiceHelper: the sentinel dates, the "enabled" filter and the history versions in force over a span (read from the in-memory store).
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class WTCHisServiceHelper {

    /** A version's end date is a day, valid to its end. */
    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    /** The earliest sentinel date, 1900-01-01 00:00 in the JVM's zone. */
    public static Date getMinEndDate() {
        return date(1900, Calendar.JANUARY, 1);
    }

    /** The latest sentinel date, 2999-12-31 00:00 in the JVM's zone. */
    public static Date getMaxEndDate() {
        return date(2999, Calendar.DECEMBER, 31);
    }

    /** A new filter passing enabled data only (enable = "1"). */
    public static QFilter statusValidQFilter() {
        return new QFilter("enable", "=", "1");
    }

    /**
     * Bo id -> the versions of that data in force within [start, end] (the dated versions whose days
     * meet the span, else the current row when its days do), as query rows of the properties (one
     * per entry row when a property goes through an entry); bo ids without such a version are left
     * out.
     */
    public static Map<Long, List<DynamicObject>> queryHisVersionDyMap(String entityNumber, Set<Long> boIds, Date start,
            Date end, String properties) {
        Map<Long, List<DynamicObject>> dated = new HashMap<>();
        Map<Long, List<DynamicObject>> current = new HashMap<>();
        if (boIds == null || boIds.isEmpty()) {
            return dated;
        }
        String fields = "boid,startdate,enddate,iscurrentversion"
                + (properties == null || properties.trim().isEmpty() ? "" : "," + properties);
        for (DynamicObject row : QueryServiceHelper.query(entityNumber, fields,
                new QFilter[]{new QFilter("boid", "in", boIds)})) {
            Date versionStart = row.getDate("startdate");
            Date versionEnd = row.getDate("enddate");
            boolean meets = (end == null || versionStart == null || !versionStart.after(end))
                    && (start == null || versionEnd == null || versionEnd.getTime() + DAY_MILLIS > start.getTime());
            if (meets) {
                (row.getBoolean("iscurrentversion") ? current : dated)
                        .computeIfAbsent(row.getLong("boid"), k -> new ArrayList<>()).add(row);
            }
        }
        for (Map.Entry<Long, List<DynamicObject>> entry : current.entrySet()) {
            dated.putIfAbsent(entry.getKey(), entry.getValue());
        }
        return dated;
    }

    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }
}
