package epic.mychart.android.library.appointments;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class CollectionSet {
    /**
     * Unlike fromArray, duplicates are silently merged; nulls still throw NullPointerException.
     */
    public static <T> Set<T> fromCollection(final Collection<T> coll) {
        Set<T> set = new HashSet<>(coll.size());
        for (T t : coll) {
            Objects.requireNonNull(t);
            set.add(t);
        }
        return Collections.unmodifiableSet(set);
    }
}
