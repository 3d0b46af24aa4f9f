// Stand-in for the platform's string helper: null-safe emptiness and equality, and joining with commas.
package kd.wtc.wtbs.common.util;

import java.util.Objects;

public class WTCStringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static String joinOnComma(String... parts) {
        return String.join(",", parts);
    }
}
