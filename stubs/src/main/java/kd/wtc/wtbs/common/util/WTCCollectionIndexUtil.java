// Stand-in for the platform's list index helper: the element at an index, empty when the list is null or too short.
package kd.wtc.wtbs.common.util;

import java.util.List;
import java.util.Optional;

public class WTCCollectionIndexUtil {

    public static <T> Optional<T> getEleFromList(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(list.get(index));
    }
}
