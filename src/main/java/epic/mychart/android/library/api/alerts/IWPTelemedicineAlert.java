/*
 * Adds a provider name, appointment id and date to IWPAlert; only the date is marked nullable.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPTelemedicineAlert extends IWPAlert {

    String getProviderName();

    String getAppointmentId();

    @Nullable IWPFormattedDate getAppointmentDate();
}
