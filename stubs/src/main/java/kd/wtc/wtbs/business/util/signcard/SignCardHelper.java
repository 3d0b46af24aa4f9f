// Stand-in for the base services' SignCardHelper: the maker's rules for which sign-card points count cannot be known, so this is plain: an employee's first sign point on a day is the earliest sign-card row ("wtpm_signcard": "employee", "signpoint") of that calendar day in the in-memory store.
package kd.wtc.wtbs.business.util.signcard;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemStore;
import kd.bos.orm.query.QFilter;

public class SignCardHelper {

    public static final String SIGN_CARD_ENTITY = "wtpm_signcard";

    /** Employee id -> the earliest sign point on the day of date; employees without one are left out. */
    public static Map<Long, Date> getFirstSignPoint(Set<Long> employeeIds, Date date) {
        Map<Long, Date> result = new HashMap<>();
        if (employeeIds == null || employeeIds.isEmpty() || date == null) {
            return result;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date dayStart = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        for (DynamicObject row : MemStore.query(SIGN_CARD_ENTITY, new QFilter("employee.id", "in", employeeIds),
                new QFilter("signpoint", ">=", dayStart), new QFilter("signpoint", "<", calendar.getTime()))) {
            Date point = row.getDate("signpoint");
            result.merge(row.getLong("employee.id"), point, (a, b) -> a.before(b) ? a : b);
        }
        return result;
    }
}
