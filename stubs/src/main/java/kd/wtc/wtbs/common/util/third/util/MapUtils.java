// Stand-in for the platform's copy of commons-collections MapUtils: null-safe emptiness test.
package kd.wtc.wtbs.common.util.third.util;

import java.util.Map;

public class MapUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
