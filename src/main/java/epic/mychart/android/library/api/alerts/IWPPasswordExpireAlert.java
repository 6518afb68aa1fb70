/*
 * Extends IWPAlert with a nullable IWPFormattedDate for the expiration.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPPasswordExpireAlert extends IWPAlert {

    @Nullable IWPFormattedDate getExpirationDate();
}
