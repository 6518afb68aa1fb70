/*
 * Wraps one value in a list by passing a one-element array to NonNullListBuilder.copyOfNonNull.
 */
package epic.mychart.android.library.prelogin;

import com.brivitra.patientengagement.core.mychartweb.NonNullListBuilder;

import java.util.List;

public final class ListHelper {

    public static List listOf(Object obj){
        return NonNullListBuilder.copyOfNonNull(new Object[]{obj});
    }
}
