// Stand-in for the platform's copy of commons-collections CollectionUtils: null-safe emptiness test.
package kd.wtc.wtbs.common.util.third.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
