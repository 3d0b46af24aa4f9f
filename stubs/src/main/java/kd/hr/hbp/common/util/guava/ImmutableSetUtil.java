// Stand-in for the platform's ImmutableSetUtil: builds guava immutable sets.
package kd.hr.hbp.common.util.guava;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

public class ImmutableSetUtil {

    @SafeVarargs
    public static <E> Set<E> of(E... elements) {
        return ImmutableSet.copyOf(elements);
    }
}
