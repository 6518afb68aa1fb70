/*
 * Builds a list from three elements by passing them to NonNullListBuilder.copyOfNonNull as an
 * array, in argument order.
 */
package epic.mychart.android.library.customobjects;

import com.brivitra.patientengagement.core.mychartweb.NonNullListBuilder;

import java.util.List;

public final class TripleListFactory {

    public static List listOf(Object e1, Object e2, Object e3) {
        return NonNullListBuilder.copyOfNonNull(new Object[]{e1, e2, e3});
    }
}
