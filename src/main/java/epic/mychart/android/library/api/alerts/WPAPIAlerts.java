package epic.mychart.android.library.api.alerts;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.alerts.AlertLoader;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.listeners.IWPPatientAlertsListener;
import epic.mychart.android.library.general.WpPatient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * API used to retrieve alerts for a patient.
 */

public final class WPAPIAlerts {

    // Broadcasts for when alert data is updated/invalid
    /**
     * Broadcast sent when alerts for a patient have become invalid, and should be refreshed
     */
    public static final String PATIENT_ALERT_INVALIDATED = "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED";

    /**
     * Callback interface that is used to respond to asynchronous calls made to {@link #getAlertsForPatients(Context, List, IWPAlertsCallback)} API method.
     */
    public interface IWPAlertsCallback {
        /**
         * Method that will be called when alerts retrieval completes successfully.
         * @param alerts The list of alerts retrieved for the given patients.
         */
        void onAlertsReceived(List<IWPAlert> alerts);

        /**
         * Method that will be called when alerts retrieval fails.
         * @param patient The patient for whom the alerts failed to load.
         * @param error The error associated with the failure.
         */
        void onAlertsFailed(IWPPatient patient, WPAPIError error);
    }

    /**
     * Holds each pending listener from registration until all of its patients have responded;
     * notifyIfComplete removes it.
     */
    private static final Set activeListeners = new HashSet();

    /**
     * Static API only; no instances.
     */
    private WPAPIAlerts() {}

    public static Set getActiveListeners() {
        return activeListeners;
    }

    /**
     * Determines whether the user has access to view alerts or not.
     * @param patient The patient to determine alert access for
     *
     * @return A {@code WPAPIAccessResult} indicating whether the user has alerts access or not.
     */
    public static WPAPIAccessResult accessResultForAlerts(@NonNull IWPPatient patient) {
        // Authentication is checked first, so a signed-out user gets NOT_AUTHENTICATED even when
        // the permission is also missing.
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        } else if (!AlertLoader.hasAlertsPermission(patient)) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }


    /**
     * Creates an intent that can be used to run the relevant Activity/Fragment associated with the passed in {@link IWPAlert}.
     * @param context App context.
     * @param alert IWPAlert for which the intent should be constructed
     * @return An Intent representing a new Activity/Fragment dictated by the IWPAlert information; null if alert is not recognized.
     */
    @Nullable
    public static Intent getActivityIntent(@NonNull Context context, @NonNull IWPAlert alert) {
        // Only AbstractAlert implementations can build an intent. Any other IWPAlert
        // implementation yields null.
        if(!(alert instanceof AbstractAlert)){
            return null;
        }

        AbstractAlert abstractAlert = (AbstractAlert)alert;
        return abstractAlert.getIntent(context);
    }

    /**
     * Submits an asynchronous request to retrieve alerts for a single {@link IWPPatient}.
     * In the event of a failure or success, one of the callback methods will be called.
     * @param context Context from which alerts should be retrieved.
     * @param patient Patient for whom alerts should be retrieved.
     * @param callback Callback that will be invoked with the result.
     */
    public static void getAlertsForPatient(@NonNull Context context, @NonNull IWPPatient patient, IWPAlertsCallback callback) {
        // Convenience wrapper with the same callback behavior as the multi-patient call.
        getAlertsForPatients(context, Collections.singletonList(patient), callback);
    }

    /**
     * Loads the alerts of one patient and hands them to the listener; a failed load is not
     * reported to it.
     */
    public static void getAlertsForPatient(@NonNull Context context, @NonNull final IWPPatient patient, @NonNull final IWPPatientAlertsListener listener) {
        getAlertsForPatient(context, patient, new IWPAlertsCallback() {
            @Override
            public void onAlertsReceived(List<IWPAlert> alerts) {
                listener.onPatientAlertsReady(patient, alerts.toArray(new IWPAlert[0]));
            }

            @Override
            public void onAlertsFailed(IWPPatient failedPatient, WPAPIError error) {
            }
        });
    }

    /**
     * Submits an asynchronous request to retrieve alerts for one or more {@link IWPPatient}s.
     * In the event of a failure or success, one of the callback methods will be called.
     * @param context Context from which alerts should be retrieved.
     * @param patients List of all patients for whom alerts should be retrieved.
     * @param callback Callback that will be invoked with the result.
     */
    public static void getAlertsForPatients(@NonNull Context context, @NonNull List<IWPPatient> patients, IWPAlertsCallback callback) {
        // Patients that fail the access check are reported through onAlertsFailed synchronously,
        // before this method returns and before any request is made. Only the remaining patients
        // are queried. Duplicates in the list are kept, and they count toward the expected number
        // of responses.
        List<IWPPatient> peFilteredPatients = new LinkedList<>();
        for (IWPPatient patient: patients) {
            WPAPIAccessResult accessResult = WPAPIAlerts.accessResultForAlerts(patient);
            if (accessResult == WPAPIAccessResult.ACCESS_ALLOWED) {
                peFilteredPatients.add(patient);
            } else if (accessResult == WPAPIAccessResult.MISSING_SECURITY) {
                callback.onAlertsFailed(patient, new WPAPIError("Invalid security access for patient", WPAPIErrorType.MISSING_SECURITY));
            } else if (accessResult == WPAPIAccessResult.NOT_AUTHENTICATED) {
                callback.onAlertsFailed(patient, new WPAPIError("User not authenticated", WPAPIErrorType.NOT_AUTHENTICATED));
            } else {
                callback.onAlertsFailed(patient, new WPAPIError("Invalid access for patient", WPAPIErrorType.GENERIC_FAILURE));
            }
        }

        // When no patient passes the check, no listener is created and onAlertsReceived is never
        // called; the caller sees only the failures.
        if (!peFilteredPatients.isEmpty()) {

            AlertManager.AlertListener listener = new AlertManager.AlertListener() {
                private boolean hasUpdates = false;
                // Completion is detected by comparing this count with the number of filtered
                // patients.
                private final AtomicInteger responseCount = new AtomicInteger(0);

                @Override
                public void onAlertsUpdated(WpPatient wpPatient, List<AbstractAlert> abstractAlerts) {
                    responseCount.getAndIncrement();
                    // Once any single patient updates, the combined result is delivered on
                    // completion.
                    hasUpdates = true;

                    // Check if we can notify the client with the results.
                    notifyIfComplete();
                }

                @Override
                public void onAlertsFailed(WpPatient wpPatient) {
                    responseCount.getAndIncrement();
                    // Each failure is reported right away, but completion still waits for every
                    // patient. Example: with 3 patients where 2 update and 1 fails, there is one
                    // onAlertsFailed call, then one onAlertsReceived call after the third
                    // response.
                    callback.onAlertsFailed(wpPatient, new WPAPIError("Failed to retrieve alerts", WPAPIErrorType.GENERIC_FAILURE));

                    // Check if we can notify the client with the results.
                    notifyIfComplete();
                }

                // Runs after every response and acts only when the last response arrives. If all
                // patients failed, hasUpdates stays false and onAlertsReceived is skipped. Either
                // way, the listener is unregistered.
                private void notifyIfComplete() {
                    // Check if all request have completed.
                    if (responseCount.get() == peFilteredPatients.size()) {
                        // if we have updates, then trigger the callback with the updates.
                        if (hasUpdates) {
                            List<IWPAlert> alerts = new ArrayList<>();
                            for (IWPPatient patient : peFilteredPatients) {
                                // Alerts are read for every filtered patient, including any whose
                                // refresh failed. The cast requires each patient to be a
                                // WpPatient; any other IWPPatient implementation throws
                                // ClassCastException here.
                                alerts.addAll(AlertManager.getInstance().getAlertsFor((WpPatient) patient));
                            }
                            callback.onAlertsReceived(alerts);
                        }

                        // Stop listening for updates.
                        AlertManager.getInstance().removeListener(this);
                        // Releases the reference added at registration so this listener is no
                        // longer held.
                        WPAPIAlerts.getActiveListeners().remove(this);
                    }
                }
            };
            // Added before registering, so the listener is already held when the first callback
            // arrives.
            activeListeners.add(listener);

            // Registration must come before the refresh, so responses triggered by the refresh
            // reach this listener.
            AlertManager.getInstance().registerListenerForPatients(listener, peFilteredPatients);
            AlertManager.getInstance().refreshForListener(context, listener);
        }
    }

    /**
     * Retrieves the effected patient from a 'alerts invalidated' broadcast.
     * @param intent Intent passed along from the 'alerts invalidated' broadcast
     * @return The patient effected by the broadcasted data invalidation. May return null for invalid intents.
     */
    @Nullable
    public static IWPPatient getPatientFromInvalidateBroadcast(Intent intent) {
        // Returns null for intents that do not carry a patient.
        return AlertManager.getPatientFromIntent(intent);
    }
}
