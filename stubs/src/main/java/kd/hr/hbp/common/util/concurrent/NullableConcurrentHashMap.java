// Stand-in for the platform's NullableConcurrentHashMap: a concurrent map that also holds null values.
package kd.hr.hbp.common.util.concurrent;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NullableConcurrentHashMap<K, V> extends AbstractMap<K, V> {

    /** Stored in place of a null value, which ConcurrentHashMap does not accept. */
    private static final Object NULL_VALUE = new Object();

    private final ConcurrentHashMap<K, Object> map;

    public NullableConcurrentHashMap(int initialCapacity) {
        this.map = new ConcurrentHashMap<>(initialCapacity);
    }

    @SuppressWarnings("unchecked")
    private static <V> V unwrap(Object stored) {
        return stored == NULL_VALUE ? null : (V) stored;
    }

    @Override
    public V get(Object key) {
        return unwrap(map.get(key));
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public V put(K key, V value) {
        return unwrap(map.put(key, value == null ? NULL_VALUE : value));
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                final Iterator<Map.Entry<K, Object>> it = map.entrySet().iterator();
                return new Iterator<Map.Entry<K, V>>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Map.Entry<K, V> next() {
                        final Map.Entry<K, Object> stored = it.next();
                        return new AbstractMap.SimpleEntry<K, V>(stored.getKey(), NullableConcurrentHashMap.<V>unwrap(stored.getValue())) {
                            @Override
                            public V setValue(V value) {
                                super.setValue(value);
                                return put(stored.getKey(), value);
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        it.remove();
                    }
                };
            }

            @Override
            public int size() {
                return map.size();
            }
        };
    }
}
