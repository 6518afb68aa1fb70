package epic.mychart.android.library.appointments;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class ObjectArraySet {
    /**
     * Returns an unmodifiable copy of the array; a null element throws NullPointerException and a
     * repeated one throws IllegalArgumentException.
     */
    public static <T> Set<T> fromArray(final T[] array) {
        Set<T> set = new HashSet<>(array.length);
        for (T t : array) {
            Objects.requireNonNull(t);
            if (!set.add(t)) {
                throw new IllegalArgumentException("duplicate element: " + t);
            }
        }
        return Collections.unmodifiableSet(set);
    }
}
