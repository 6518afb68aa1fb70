package epic.mychart.android.library.api.interfaces.listeners;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.alerts.IWPAlert;
import epic.mychart.android.library.api.interfaces.IWPPerson;

/**
 * Receives the alerts of one patient once they are loaded.
 */
public interface IWPPatientAlertsListener {
    void onPatientAlertsReady(@NonNull IWPPerson person, @NonNull IWPAlert[] alerts);
}
