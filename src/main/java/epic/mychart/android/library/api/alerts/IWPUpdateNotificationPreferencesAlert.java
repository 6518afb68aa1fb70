/*
 * Extends IWPAlert with a nullable email address and phone number.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPUpdateNotificationPreferencesAlert extends IWPAlert {

    @Nullable String getEmail();

    @Nullable String getPhoneNumber();
}
