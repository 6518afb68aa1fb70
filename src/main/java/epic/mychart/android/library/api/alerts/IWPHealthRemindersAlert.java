/*
 * Extends IWPAlert with one nullable health reminder name.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPHealthRemindersAlert extends IWPAlert {

    @Nullable String getHealthReminderName();
}
