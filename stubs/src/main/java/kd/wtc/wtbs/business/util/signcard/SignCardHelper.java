// Stand-in for the base services' SignCardHelper: the maker's sign-card points cannot be known and no card store is read yet, so no employee has a first sign point.
package kd.wtc.wtbs.business.util.signcard;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SignCardHelper {

    /** Employee id -> first sign point on the day; empty for now. */
    public static Map<Long, Date> getFirstSignPoint(Set<Long> employeeIds, Date date) {
        return new HashMap<>();
    }
}
