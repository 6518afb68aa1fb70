/*
 * Extends IWPAlert with an int count of changed tasks.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPToDoChangeTaskAlert extends IWPAlert {

    @Nullable
    int getTaskChangeCount();
}
