// Stand-in for the platform's HRDateTimeUtils: date formatting, parsing and arithmetic in the JVM's zone.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {

    /** The last date the system accepts, as the date pickers and history versions use it. */
    private static final String SYS_MAX_DATE_THRESHOLD = "2999-12-31";

    public static String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Parses a yyyy-MM-dd date. */
    public static Date parseDate(String dateStr) throws ParseException {
        return parseDate(dateStr, "yyyy-MM-dd");
    }

    public static Date parseDate(String dateStr, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(dateStr);
    }

    public static Date addDay(Date date, long days) {
        return add(date, Calendar.DAY_OF_MONTH, (int) days);
    }

    public static Date addHour(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date addMinute(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    public static Date addSecond(Date date, int seconds) {
        return add(date, Calendar.SECOND, seconds);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date localDateTime2Date(LocalDateTime localDateTime) {
        if (localDateTime == null) {
            return null;
        }
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static String getSysMaxDateThresholdStr() {
        return SYS_MAX_DATE_THRESHOLD;
    }
}
