/*
 * filter copies into a new ArrayList, in order, the items for which the predicate is true, and
 * leaves the input list unchanged. An empty input gives an empty list.
 */
package com.valrorio.meridian.internal.util;

import java.util.ArrayList;
import java.util.List;

public final class Lists {
    /**
     * A single method, so a lambda can be passed as the predicate.
     */
    public interface IPredicate<T> {
        boolean apply(T item);
    }

    private Lists() {
    }

    /** The items for which {@code predicate} holds, in order. */
    public static <T> List<T> filter(List<T> items, IPredicate<T> predicate) {
        List<T> kept = new ArrayList<>();
        for (T item : items) {
            if (predicate.apply(item)) {
                kept.add(item);
            }
        }
        return kept;
    }
}
