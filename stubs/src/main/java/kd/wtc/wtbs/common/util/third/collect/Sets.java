// Stand-in for the platform's copy of guava's Sets: new modifiable hash sets, handing on to guava.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class Sets {

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        return com.google.common.collect.Sets.newHashSet(elements);
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int expectedSize) {
        return com.google.common.collect.Sets.newHashSetWithExpectedSize(expectedSize);
    }

    public static <E> LinkedHashSet<E> newLinkedHashSetWithExpectedSize(int expectedSize) {
        return com.google.common.collect.Sets.newLinkedHashSetWithExpectedSize(expectedSize);
    }
}
