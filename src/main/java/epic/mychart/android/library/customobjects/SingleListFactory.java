/*
 * Builds a list from one element by passing it to NonNullListBuilder.copyOfNonNull as a
 * one-element array.
 */
package epic.mychart.android.library.customobjects;

import com.brivitra.patientengagement.core.mychartweb.NonNullListBuilder;

import java.util.List;

public final class SingleListFactory {

    public static List listOf(Object e) {
        return NonNullListBuilder.copyOfNonNull(new Object[]{e});
    }
}
