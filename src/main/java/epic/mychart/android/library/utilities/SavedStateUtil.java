package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Rules for restoring an activity's saved state.
 */
public final class SavedStateUtil {

    private SavedStateUtil() {
    }

    /**
     * Whether the activity has saved state to load.
     */
    public static boolean canRestore(@Nullable Bundle savedInstanceState, Activity activity) {
        return savedInstanceState != null;
    }
}
