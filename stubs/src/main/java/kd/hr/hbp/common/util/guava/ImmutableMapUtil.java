// Stand-in for the platform's ImmutableMapUtil: builds guava immutable maps.
package kd.hr.hbp.common.util.guava;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

public class ImmutableMapUtil {

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2) {
        return ImmutableMap.of(k1, v1, k2, v2);
    }

    @SafeVarargs
    public static <K, V> Map<K, V> ofEntries(Map.Entry<? extends K, ? extends V>... entries) {
        ImmutableMap.Builder<K, V> builder = ImmutableMap.builder();
        for (Map.Entry<? extends K, ? extends V> entry : entries) {
            builder.put(entry);
        }
        return builder.build();
    }
}
