// Stand-in for the platform's copy of commons-lang StringUtils, handing on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence cs) {
        return org.apache.commons.lang3.StringUtils.isEmpty(cs);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static boolean equalsAny(CharSequence string, CharSequence... searchStrings) {
        return org.apache.commons.lang3.StringUtils.equalsAny(string, searchStrings);
    }
}
