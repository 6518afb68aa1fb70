/*
 * Adds a nullable provider name, appointment id and date to IWPAlert, plus a primitive flag for
 * user-initiated arrival.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPUpcomingAppointmentsAlert extends IWPAlert {

    @Nullable
    String getProviderName();

    @Nullable
    String getAppointmentId();

    @Nullable IWPFormattedDate getAppointmentDate();

    boolean isUserInitiatedArrivalAllowed();
}
