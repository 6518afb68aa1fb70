package epic.mychart.android.library.appointments;

import java.util.Set;

public final class SetOfFive {
    /**
     * Builds an unmodifiable set of exactly five elements; throws on any null or duplicate.
     */
    public static Set of(final  Object e0, final Object e1, final Object e2, final  Object e3, final Object e4) {

        return ObjectArraySet.fromArray(new Object[] {e0, e1, e2, e3, e4});
    }
}
