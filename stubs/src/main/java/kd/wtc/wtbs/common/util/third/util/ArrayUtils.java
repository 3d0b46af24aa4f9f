// Stand-in for the platform's copy of commons-lang ArrayUtils, handing on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

public class ArrayUtils {

    public static <T> boolean isNotEmpty(T[] array) {
        return org.apache.commons.lang3.ArrayUtils.isNotEmpty(array);
    }
}
