/*
 * Extends IWPAlert with a nullable Rx name and a nullable Integer day count.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPRxRefillsDueAlert extends IWPAlert {

    @Nullable
    String getRxName();

    @Nullable
    Integer getNumberOfDays();
}
