// Stand-in for the platform's date utilities in the JVM's time zone: day bounds, day arithmetic, ranges, between tests, sentinel dates, Date/java.time conversions.
package kd.wtc.wtbs.common.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

public class WTCDateUtils {

    /** The earliest date the platform uses, 1900-01-01. */
    private static final LocalDate MIN_END_DATE = LocalDate.of(1900, 1, 1);

    /** The latest date the platform uses, 2999-12-31. */
    private static final LocalDate MAX_END_DATE = LocalDate.of(2999, 12, 31);

    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    public static LocalDate toLocalDate(Date date) {
        return date == null ? null : date.toInstant().atZone(zone()).toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        return date == null ? null : date.toInstant().atZone(zone()).toLocalDateTime();
    }

    /** The midnight starting that day. */
    public static Date toDate(LocalDate localDate) {
        return localDate == null ? null : Date.from(localDate.atStartOfDay(zone()).toInstant());
    }

    public static Date toDate(LocalDateTime localDateTime) {
        return localDateTime == null ? null : Date.from(localDateTime.atZone(zone()).toInstant());
    }

    /** Midnight starting today. */
    public static Date getDayBegin() {
        return toDate(LocalDate.now(zone()));
    }

    /** Midnight starting the day of date. */
    public static Date getDayBegin(Date date) {
        return toDate(toLocalDate(date));
    }

    public static Date getDayBeginBySysTimeZ(Date date) {
        return getDayBegin(date);
    }

    public static Date getDayStart(Date date) {
        return getDayBegin(date);
    }

    public static Date getDayStartTime(Date date) {
        return getDayBegin(date);
    }

    public static Date getZeroDate(Date date) {
        return getDayBegin(date);
    }

    /** The last second of the day of date, 23:59:59. */
    public static Date getDayEnd(Date date) {
        LocalDate day = toLocalDate(date);
        return day == null ? null : toDate(LocalDateTime.of(day, LocalTime.of(23, 59, 59)));
    }

    /** The date with its seconds (and milliseconds) set to zero. */
    public static Date getDayStartSec(Date date) {
        LocalDateTime time = toLocalDateTime(date);
        return time == null ? null : toDate(time.truncatedTo(ChronoUnit.MINUTES));
    }

    public static Date getMinEndDate() {
        return toDate(MIN_END_DATE);
    }

    public static Date getMaxEndDate() {
        return toDate(MAX_END_DATE);
    }

    /** The date moved by that many calendar days, keeping its time of day. */
    public static Date addDays(Date date, int days) {
        LocalDateTime time = toLocalDateTime(date);
        return time == null ? null : toDate(time.plusDays(days));
    }

    /** Midnight of every day from the day of start to the day of end, both included; empty when start is after end. */
    public static List<Date> getDateRange(Date start, Date end) {
        List<Date> range = new ArrayList<>();
        LocalDate to = toLocalDate(end);
        for (LocalDate day = toLocalDate(start); day != null && to != null && !day.isAfter(to); day = day.plusDays(1)) {
            range.add(toDate(day));
        }
        return range;
    }

    /** Every day from the day of start to the day of end, both included, in order. */
    public static LinkedHashSet<LocalDate> getLocalDateRange(Date start, Date end) {
        LinkedHashSet<LocalDate> range = new LinkedHashSet<>();
        LocalDate to = toLocalDate(end);
        for (LocalDate day = toLocalDate(start); day != null && to != null && !day.isAfter(to); day = day.plusDays(1)) {
            range.add(day);
        }
        return range;
    }

    /** start <= date <= end by calendar day; false when any is null. */
    public static boolean betweenDate(LocalDate date, LocalDate start, LocalDate end) {
        return date != null && start != null && end != null && !date.isBefore(start) && !date.isAfter(end);
    }

    /** The day of date lies between the days of start and end, both included; false when any is null. */
    public static boolean betweenDay(Date date, Date start, Date end) {
        return betweenDate(toLocalDate(date), toLocalDate(start), toLocalDate(end));
    }

    /** start < date < end, to the millisecond. */
    public static boolean betweenDayNotEquals(Date date, Date start, Date end) {
        return date.after(start) && date.before(end);
    }

    /** start <= date <= end, to the millisecond. */
    public static Boolean betweenTimeEquals(Date date, Date start, Date end) {
        return !date.before(start) && !date.after(end);
    }
}
