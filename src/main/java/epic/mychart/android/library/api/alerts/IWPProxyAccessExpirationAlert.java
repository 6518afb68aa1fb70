/*
 * Extends IWPAlert with a nullable IWPFormattedDate expiration date.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPProxyAccessExpirationAlert extends IWPAlert {

    @Nullable IWPFormattedDate getExpirationDate();
}
