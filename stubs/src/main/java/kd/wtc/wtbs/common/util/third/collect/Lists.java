// Stand-in for the platform's copy of guava's Lists: new modifiable ArrayLists, handing on to guava.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;

public class Lists {

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        return com.google.common.collect.Lists.newArrayList(elements);
    }

    public static <E> ArrayList<E> newArrayList(Iterable<? extends E> elements) {
        return com.google.common.collect.Lists.newArrayList(elements);
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int estimatedSize) {
        return com.google.common.collect.Lists.newArrayListWithExpectedSize(estimatedSize);
    }
}
