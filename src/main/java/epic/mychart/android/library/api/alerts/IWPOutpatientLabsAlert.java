/*
 * Extends IWPAlert with a nullable lab id, lab name and IWPFormattedDate lab date.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPOutpatientLabsAlert extends IWPAlert {

    @Nullable String getLabId();

    @Nullable String getLabName();

    @Nullable IWPFormattedDate getLabDate();
}
