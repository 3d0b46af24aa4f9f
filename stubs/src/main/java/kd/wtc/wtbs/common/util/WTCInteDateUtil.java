// Stand-in for the platform's user date-format helper: the user's date format is "yyyy-MM-dd", and user and system time zone are the JVM's.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class WTCInteDateUtil {

    private static final String USER_DATE_FORMAT = "yyyy-MM-dd";

    /** A new format in the user's date pattern (callers may change it). */
    public static SimpleDateFormat getUserSimpleDateFormat() {
        return new SimpleDateFormat(USER_DATE_FORMAT);
    }

    public static SysTimeZone getSysTimeZone() {
        return new SysTimeZone(TimeZone.getDefault());
    }

    /** The date in the system time zone, in the user's date format; null for null. */
    public static String formatDateBySysTzAndUserFmt(Date date) {
        return date == null ? null : getUserSimpleDateFormat().format(date);
    }

    /** The date in the user's time zone, in the user's date format; null for null. */
    public static String formatByUserTzAndFmt(Date date) {
        return date == null ? null : getUserSimpleDateFormat().format(date);
    }

    /** Reads dateStr with the given pattern and writes it again in the user's date format. */
    public static String formatDateStrBySysTzAndUserFmt(String dateStr, String pattern) {
        try {
            return getUserSimpleDateFormat().format(new SimpleDateFormat(pattern).parse(dateStr));
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date of pattern " + pattern + ": " + dateStr, e);
        }
    }

    /** The system time zone. */
    public static class SysTimeZone {

        private final TimeZone timeZone;

        public SysTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
        }

        public TimeZone getTimeZone() {
            return timeZone;
        }
    }
}
