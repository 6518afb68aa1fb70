/*
 * Extends IWPAlert with one nullable appointment type string.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPFastPassOfferAlert extends IWPAlert {
    @Nullable String getAppointmentType();
}
