// Stand-in for the base services' WTCHisServiceHelper: the sentinel dates and the "enabled" filter are real; the history-version lookup answers plainly for now (no version store is read yet): no versions.
package kd.wtc.wtbs.business.history.service;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class WTCHisServiceHelper {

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

    /** Bo id -> the versions of that data in force within [start, end]; empty for now. */
    public static Map<Long, List<DynamicObject>> queryHisVersionDyMap(String entityNumber, Set<Long> boIds, Date start,
            Date end, String properties) {
        return new HashMap<>();
    }

    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }
}
