package epic.mychart.android.library.pushnotifications;

import com.brivitra.patientengagement.core.mychartweb.NonNullListBuilder;

import java.util.List;

/**
 * Utility class to wrap a single object in a list.
 */
public final class ObjectListUtil {
    /**
     * Returns an empty list for null and a one-item list otherwise. The list is raw-typed, so
     * callers cast the elements.
     */
    public static List toList(Object elem) {
        return NonNullListBuilder.copyOfNonNull(new Object[]{elem});
    }
}
