package epic.mychart.android.library.alerts;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;

/*
 * Module Description:
 *      Singleton manager class that handles alert loading and storing alerts in memory.
 */
public class AlertManager {
    /**
     * The instance of this class to use.
     */
    private static final AlertManager instance = new AlertManager();
    /**
     * A map of patient index to the list of Alert Listeners registered for that patient.
     */
    private final SparseArray listenersByPatient = new SparseArray();
    /**
     * A map of patients to their current alert information. Used to track patient alerts.
     */
    private final SortedMap<WpPatient, PatientAlerts> alertsByPatient =
            new TreeMap<>((lhs, rhs) -> comparePatients(lhs, rhs));
    /**
     * A list of patients that alerts need to be loaded for.
     */
    private final List pendingPatients = new LinkedList();

    //region Public instance getter

    /**
     * @return the singleton instance of AlertManager.
     */
    public static AlertManager getInstance() {
        return instance;
    }
    //endregion

    /**
     * General interface for things that want to take actions based on alerts. You should
     * register as an AlertListener and then when an alert or alerts are available, you will
     * receive one of the callbacks.
     */
    public interface AlertListener {
        /**
         * Called when alerts are successfully loaded and available for the given patient.
         *
         * @param alerts The list of alerts that are ready to display.
         */
        void onAlertsUpdated(WpPatient patient, List<AbstractAlert> alerts);

        /**
         * Called when alerts error out while loading.
         */
        void onAlertsFailed(WpPatient patient);
    }

    //    	region Private helper static methods

    /**
     * Helper to compare two patients by the index field.
     *
     * @param lhs A patient to compare.
     * @param rhs Another patient to compare.
     * @return The result of the comparison between the index of these patients.
     */
    private static int comparePatients(WpPatient lhs, WpPatient rhs) {
        // A null patient maps to index -1, so it sorts before every real patient and two nulls
        // compare as equal.
        int lhsIndex = Optional.ofNullable(lhs).map(WpPatient::indexOfPatient)
                .orElse(-1);
        int rhsIndex = Optional.ofNullable(rhs).map(WpPatient::indexOfPatient)
                .orElse(-1);
        // The map treats patients with the same index as the same key, so a new WpPatient object
        // for an index replaces lookups of an older one.
        return Integer.compare(lhsIndex, rhsIndex);
    }
    //endregion

    //region Public API

    /**
     * Adds alerts as they are retrieved from the server.
     *
     * @param context The context to send broadcasts from as alerts are added.
     * @param alert   An alert that has been retrieved from the server.
     */
    public synchronized void onAlertReceived(Context context, AbstractAlert alert) {
        // Get the patient for this alert
        WpPatient patient =
                ProxyUser.getCurrentUserOrDefault().getPatientAt(alert.getPatientIndex());

        // If the patient is not null
        if (patient != null) {
            // If we don't already have alerts for this patient, add a PatientAlerts to the map
            if (!alertsByPatient.containsKey(patient)) {
                // An entry created here stays unloaded, so a later refresh still queues a server
                // load even though the alert is visible.
                alertsByPatient.put(patient, new PatientAlerts());
            }

            // Add the alert to the patient, and notify that they should update.
            PatientAlerts.addAlertTo(alertsByPatient.get(patient), alert);
            // Added alerts always count as a successful update, so listeners get the merged list
            // and the invalidated broadcast is sent.
            notifyListeners(context, patient, true);
        }
    }

    /**
     * Registers a listener for all patients of the current user.
     *
     * @param listener The AlertListener to register with the AlertManager.
     */
    public synchronized void registerListener(AlertListener listener) {
        // Registration covers only the patients the current user has at this moment; patients
        // added later are not picked up.
        addListener(listener, null);
    }

    /**
     * Registers a listener for a specific WpPatient. The listener can use to get alerts for the
     * given patient.
     *
     * @param listener The AlertListener to register with the AlertManager.
     * @param patient  The patient the listener wants to get alerts for.
     */
    public synchronized void addListener(AlertListener listener, WpPatient patient) {
        // List of patients that this listener will want to monitor
        List patients;

        // If the patient is null then we will register the listener for all patients
        if (patient == null) {
            // Create an empty list to hold the patients
            patients = new ArrayList();
            // Loop through all patients and add them to the list
            for (MyChartPatient patientData : ProxyUser.getCurrentUserOrDefault().getPatientData()) {
                // Only do this for WpPatients
                if (patientData instanceof WpPatient) {
                    // Entries that are not WpPatient are skipped, so they never receive alert
                    // callbacks.
                    WpPatient wpPatient = (WpPatient) patientData;
                    // Only add them if the account type is not REL_ID.
                    if (wpPatient.accountIdType != IAuthenticationComponentAPI.IDType.REL_ID) {
                        // Listeners are keyed by patient index rather than by patient object, so
                        // any patient at that index is notified.
                        patients.add(wpPatient.getPatientIndex());
                    }
                }
            }
        // Otherwise, if the patient is not null
        } else {
            // Return if the patient is REL_ID (not supported for alerts)
            if (patient.accountIdType == IAuthenticationComponentAPI.IDType.REL_ID) {
                // REL_ID patients are never registered; callers receive no callbacks for them.
                return;
            }
            // Otherwise add the patient to the new patients list
            patients = Collections.singletonList(patient.getPatientIndex());
        }


        // Loop through and add the listener to the map for each patient
        for (Object patientObject : patients) {
            // Unbox the index
            int index = (int) patientObject;
            // If this listener is the only one, add a new entry, then add the listener
            if (listenersByPatient.get(index) == null) {
                // Registering the same listener twice for one index adds a second weak reference,
                // so it is notified twice per change.
                listenersByPatient.put(index, new ArrayList());
            }
            // With the entry validated, add the new listener
            ((List) listenersByPatient.get(index)).add(new WeakReference(listener));
        }
    }

    /**
     * Registers an AlertListener for specific patients.
     *
     * @param listener The listener to attach alerts to.
     * @param patients The List of patients to get alerts for.
     */
    public synchronized void registerListenerForPatients(AlertListener listener, List patients) {
        // A null list throws here; entries that are not WpPatient are ignored.
        for (Object patient : patients) {
            // Only do this for WpPatients
            if (patient instanceof WpPatient) {
                WpPatient wpPatient = (WpPatient) patient;
                // Add this listener for the given patient
                addListener(listener, wpPatient);
            }
        }
    }

    /**
     * Returns true if a load is pending for any patient the listener is registered for.
     *
     * @param listener The listener to check for pending loads for.
     * @return true if any pending loads are handled for listener, otherwise false.
     */
    public synchronized boolean hasPendingFor(AlertListener listener) {
        // Get the patients registered to the listener
        List listenerPatients = getAlertsForListener(listener);
        // Loop through each patient
        for (Object listenerPatientObject : listenerPatients) {
            // Entries may be null when the current user has no patient at a registered index.
            WpPatient listenerPatient = (WpPatient) listenerPatientObject;
            // If we can find them in the pending patients, return true
            if (pendingPatients.contains(listenerPatient)) {
                return true;
            }
        }
        // If we get here, then we did not find a matching pending patient. Return false.
        return false;
    }

    /**
     * Returns true if there are any pending alert loads happening.
     *
     * @return true if there are any pending alert loads happening, otherwise false.
     */
    public synchronized boolean hasPendingLoads() {
        // The head of the queue stays in the list while its load is in flight, so this is true
        // during a load.
        return pendingPatients.size() > 0;
    }

    /**
     * Removes the given listener for all patients it is registered for.
     *
     * @param listener The listener to remove from the AlertManager.
     */
    public synchronized void removeListener(AlertListener listener) {
        // Loop through all patients
        for (int i = 0; i < listenersByPatient.size(); i++) {
            // Get the index
            int index = listenersByPatient.keyAt(i);
            // If we have a non-null list of listeners, check them
            if (listenersByPatient.get(index) != null) {
                // Iterating backwards keeps the remaining positions valid while entries are
                // removed.
                for (int listenerIndex = ((List) listenersByPatient.get(index)).size() - 1;
                     listenerIndex >= 0; listenerIndex--) {
                    // Get the lister
                    AlertListener currListener =
                            ((WeakReference<AlertListener>) ((List) listenersByPatient.get(index))
                                    .get(listenerIndex)).get();

                    // If the listener passed in equals the current listener, remove the listener
                    if (currListener != null && currListener.equals(listener)) {
                        ((List) listenersByPatient.get(index)).remove(listenerIndex);
                    }
                }
            }
        }
    }

    /**
     * Delivers loaded alerts to the listener for each of its patients, and queues a load for
     * the patients whose alerts are not loaded yet.
     *
     * @param context The context to load alerts with.
     */
    public synchronized void refreshForListener(Context context, AlertListener listener) {
        // Get the patients registered with the listener
        List listenerPatients = getAlertsForListener(listener);
        // Loop through each patient
        for (Object listenerPatientObject : listenerPatients) {
            // A null entry here, from an index with no current patient, is passed to queueLoad and
            // enters the pending queue.
            WpPatient listenerPatient = (WpPatient) listenerPatientObject;
            // If alerts are loaded for this patient, call back onto the alerts listener
            if (alertsByPatient.containsKey(listenerPatient) &&
                    alertsByPatient.get(listenerPatient).isLoaded()) {
                // The callback runs while this manager's lock is held, so it must not wait on
                // another thread that needs this manager.
                listener.onAlertsUpdated(listenerPatient, getAlertsFor(listenerPatient));
            // If not, queue up a load for them
            } else {
                // Loads run one at a time, so this patient may wait behind earlier queued
                // patients.
                queueLoad(context, listenerPatient);
            }
        }
    }

    /**
     * Refresh all alerts; marks them stale, reloads them and notifies the feed.
     *
     * @param context The context to use when refreshing alerts.
     */
    public synchronized void refreshAll(Context context) {
        // Bail if the context is null
        if (context == null) {
            // Returns quietly on a null context without marking anything stale.
            return;
        }
        // Clear all entries
        for (WpPatient patient : alertsByPatient.keySet()) {
            // Each cleared patient is queued for reload; only the first queued one starts loading
            // immediately.
            clearPatient(context, patient, false);
        }

        // Notify the feed that it's invalid (only fires if the feed exists)
        IHomePageComponentAPI api = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        // The home page component may be absent, in which case no feed is notified.
        if (api != null) {
            api.notifyFeedInvalidated(context);
        }
    }
    //endregion

    //region Alert accessors

    /**
     * Gets a list of current AbstractAlert objects that the singleton is
     * monitoring for any patient. To get the alerts of a single patient, use
     * {@link #getAlertsFor(WpPatient)}.
     *
     * @return The list of alerts that the singleton is currently monitoring.
     */
    public synchronized List getAlerts() {
        // List to collect alerts
        List list = new ArrayList();

        // Loop through all patients
        for (WpPatient patient : alertsByPatient.keySet()) {
            // Add all alerts for this patient to the list
            list.addAll(alertsByPatient.get(patient).getAlerts());
        }
        // Alerts are grouped by patient, in ascending patient index order from the sorted map.
        return list;
    }


    /**
     * Gets a list of current AbstractAlert objects for a specific WpPatient. If no alerts
     * are held for the patient, this will return an empty list.
     *
     * @param patient The patient to get alerts for.
     * @return The list of current alerts for the given patient, or an empty list if none are found.
     */
    public synchronized List getAlertsFor(WpPatient patient) {
        // If the map has alerts for the given patient, get the alerts and return those
        if (alertsByPatient.containsKey(patient)) {
            // A copy is returned, so callers can change the list without touching the cache.
            return new ArrayList(alertsByPatient.get(patient).getAlerts());
        }

        // If we get here, return the empty list.
        return Collections.EMPTY_LIST;
    }

    /**
     * The current alerts of the patient with the same account id as the given one (an empty list
     * when none are held).
     */
    public synchronized List getAlertsForPatient(IWPPatient patient) {
        WpPatient held = findPatient(patient.getAccountId());
        return held == null ? Collections.EMPTY_LIST : getAlertsFor(held);
    }

    /**
     * Clears the alerts of the patient whose alert key (account id) is given, so that they are
     * loaded again, and notifies the feed.
     */
    public synchronized void clearAlerts(Context context, String alertKey) {
        WpPatient patient = findPatient(alertKey);
        if (patient != null) {
            clearPatient(context, patient, true);
        }
    }

    private WpPatient findPatient(String accountId) {
        for (WpPatient patient : alertsByPatient.keySet()) {
            if (accountId != null && accountId.equals(patient.getAccountId())) {
                return patient;
            }
        }
        return null;
    }

    /**
     * Removes all alerts of a specific alert type from this WpPatient's alerts.
     * Only locally added alerts are removed, not the ones loaded from the server.
     *
     * @param context The context to use when sending broadcasts.
     * @param patient The patient to remove alerts for.
     * @param type    The type of alert to remove
     */
    public synchronized void removeAlertsOfType(Context context, WpPatient patient,
                                                AlertType type) {
        // If we have alerts for this patient, then remove those alerts by the specified type
        if (alertsByPatient.containsKey(patient)) {
            // Only locally added alerts are removed; loaded server alerts stay.
            PatientAlerts.removeAlertsOfTypeFrom(alertsByPatient.get(patient), type);
            // Notify the listeners of the updated alerts
            notifyListeners(context, patient, true);
        }
    }

    // region Pending load methods

    /**
     * Queues up a patient to have alerts loaded for them, and processes that load if
     * we are not already processing any loads.
     *
     * @param patient The {@link WpPatient} to load alerts for.
     */
    private synchronized void queueLoad(final Context context, WpPatient patient) {
        // Keep track of whether we have any pending loads to go before queueing up the new load.
        boolean runNow = pendingPatients.isEmpty();

        // Add the patient to the queue if it's not already in the queue
        if (!pendingPatients.contains(patient)) {
            pendingPatients.add(patient);
        }

        // If we didn't have a pending load at the start, handle the new load now. If we did have
        // loads when we started, then we can expect another one after the next one returns.
        if (runNow) {
            // When a load is already running, the new patient is picked up after the current load
            // finishes through onLoaded.
            processNextPending(context);
        }
    }
    /**
     * Handles checking the next pending alert load for permissions, and if the user has permission
     * handles triggering the load for alerts. If the user does not have permissions, updates
     * all listeners registered for the patient and then handles processing the alert load for the
     * next patient if any.
     * @param context The context to load the alerts with.
     */
    private synchronized void processNextPending(final Context context) {
        // Store the first patient as local, but don't remove it from the list yet.
        final WpPatient local = (WpPatient) pendingPatients.get(0);

        /*
            Only process the current pending load if they are not loaded yet, and if they have
            alert permissions.
         */

        if (!isLoaded(local) && AlertLoader.hasAlertsPermission(local)) {
            // Load alerts for them
            AlertLoader.fetchAlerts(context, local, new AlertLoader.AlertLoadCallback() {
                // Completion is routed through handleLoadResult, which removes this patient from
                // the queue and starts the next load.
                @Override
                public void onAlertsLoaded(List newAlerts) {
                    // Call handleLoadResult
                    handleLoadResult(AlertManager.this, context, newAlerts, local);
                }

                // Errors that are reportable never reach this callback, so the patient can stay at
                // the head of the queue and block later loads.
                @Override
                public void onAlertsError(IWPPatient failedPatient,
                                          ServiceResponse error) {
                    // Call handleLoadResult
                    handleLoadResult(AlertManager.this, context, null, local);
                }
            });
        // Otherwise, we need to update listeners because they won't be getting filled
        } else {
            // Remove the patient
            pendingPatients.remove(0);

            // Notify the listeners of the failure
            notifyListeners(context, local, false);

            // Trigger processing for the next patient
            if (pendingPatients.size() > 0) {
                // This recursion walks every consecutive patient that is skipped without a server
                // call.
                processNextPending(context);
            }
        }
    }

    /**
     * Handles additional processing of alerts and marking a load as done. Updates cached alerts,
     * notifies listeners, and triggers processing for the next item in the list of pending
     * alerts.
     * @param context The context to load the alerts with.
     * @param alerts The alerts retrieved from the server, or null if the load failed.
     * @param patient The patient that we have loaded alerts for.
     */
    private synchronized void onLoaded(Context context, List alerts, WpPatient patient) {
        // A null list means the load failed; cached alerts are left as they were and listeners are
        // told of the failure.
        if (alerts != null) {
            // Copy the original alerts out before processing for use later
            List source = new ArrayList(alerts);

            // Remove duplicate appointment alerts
            AlertListHelper.removeDuplicateAppointments(alerts);
            // Without the alerts service, apply the additional filtering
            if (!AlertLoader.hasAlertsService())
                AlertListHelper.extractHiddenAlertIds(alerts);

            // Add the new alerts to the cache
            if (alertsByPatient.containsKey(patient)) {
                // Replacing the loaded alerts keeps the patient's locally added alerts.
                PatientAlerts.setAlerts(alertsByPatient.get(patient), alerts, source);
            } else {
                alertsByPatient.put(patient, new PatientAlerts(alerts, source));
            }
        }

        // And remove the patient from the list of pending loads
        pendingPatients.remove(patient);
        // A patient queued again while loading stays stale so the next load runs.
        if (pendingPatients.contains(patient) && alertsByPatient.containsKey(patient)) {
            PatientAlerts.markStale(alertsByPatient.get(patient));
        }

        // Notify the listeners
        notifyListeners(context, patient, alerts != null);
        // Trigger processing for the next item in the list if there are more pending loads
        if (pendingPatients.size() > 0) {
            // Each finished load starts the next one, keeping at most one fetch in flight.
            processNextPending(context);
        }
    }

    /**
     * Passes the result of an alert load on to the given manager.
     *
     * @param alerts The loaded alerts, or null if the load failed.
     * @param patient The patient we are processing alerts for.
     */
    public static void handleLoadResult(AlertManager manager, Context context,
                                        List alerts, WpPatient patient) {
        // This is static so the anonymous load callbacks can hand results back to a specific
        // manager.
        manager.onLoaded(context, alerts, patient);
    }

    /**
     * Returns true if alerts are loaded for the given patient.
     */
    private synchronized boolean isLoaded(WpPatient patient) {
        // A cached entry is not enough; an entry created by onAlertReceived or marked stale
        // reports false.
        return alertsByPatient.containsKey(patient) && alertsByPatient.get(patient).isLoaded();
    }
    //endregion

    //region Listener helpers

    /**
     * Notifies the listeners registered for the given patient of a load result, then drops
     * listeners that have been garbage collected.
     *
     * @param context The context to send broadcasts from.
     * @param patient The patient whose alerts changed.
     * @param success true if the alerts were updated, false if they failed.
     */
    private synchronized void notifyListeners(Context context, WpPatient patient, boolean success) {
        // A null patient notifies no one, but stale listeners are still pruned.
        if (patient != null) {
            int index = patient.getPatientIndex();
            if (listenersByPatient.get(index) != null) {
                // The list size is reread every pass, so a listener registered during a callback
                // is also notified.
                List notified = new ArrayList();
                for (int i = 0; i < ((List) listenersByPatient.get(index)).size(); i++) {
                    WeakReference<AlertListener> reference =
                            (WeakReference<AlertListener>) ((List) listenersByPatient.get(index))
                                    .get(i);
                    if (notified.contains(reference)) {
                        continue;
                    }
                    // Rescan from the start after each callback, as callbacks may change the list.
                    notified.add(reference);
                    i = -1;
                    AlertListener listener = reference.get();
                    if (listener != null) {
                        if (success) {
                            // Each listener receives its own copy of the alerts.
                            listener.onAlertsUpdated(patient, getAlertsFor(patient));
                        } else {
                            listener.onAlertsFailed(patient);
                        }
                    }
                }
            }
            if (success) {
                // The broadcast is sent even when no listener is registered.
                sendInvalidatedBroadcast(context, patient);
            }
        }
        // Dead references are pruned only here and never in removeListener, so they build up until
        // a notification.
        removeStaleListeners();
    }

    /**
     * Gets the patients the given listener is registered for.
     *
     * @param listener The listener to look up.
     * @return The patients the listener is registered for, or an empty list.
     */
    private synchronized List getAlertsForListener(AlertListener listener) {
        // Collect the indexes of the patients the listener is registered for
        List indexes = new ArrayList();
        for (int i = 0; i < listenersByPatient.size(); i++) {
            int index = listenersByPatient.keyAt(i);
            if (listenersByPatient.get(index) != null) {
                Iterator iterator = ((List) listenersByPatient.get(index)).iterator();
                while (iterator.hasNext()) {
                    AlertListener currListener =
                            ((WeakReference<AlertListener>) iterator.next()).get();
                    if (currListener != null && currListener.equals(listener)) {
                        indexes.add(index);
                        // One match per index is enough; duplicate registrations do not repeat the
                        // patient.
                        break;
                    }
                }
            }
        }

        if (indexes.isEmpty()) {
            // Returns the shared immutable empty list, so callers must not add to it.
            return Collections.EMPTY_LIST;
        }
        List patients = new ArrayList();
        for (Object indexObject : indexes) {
            int index = (int) indexObject;
            // The lookup uses the current user at call time and may yield null.
            patients.add(ProxyUser.getCurrentUserOrDefault().getPatientAt(index));
        }
        return patients;
    }

    /**
     * Removes listener references that have been garbage collected.
     */
    private synchronized void removeStaleListeners() {
        for (int i = 0; i < listenersByPatient.size(); i++) {
            int index = listenersByPatient.keyAt(i);
            if (listenersByPatient.get(index) != null) {
                for (int listenerIndex = ((List) listenersByPatient.get(index)).size() - 1;
                     listenerIndex >= 0; listenerIndex--) {
                    // Backward iteration lets entries be removed without skipping any.
                    if (((WeakReference) ((List) listenersByPatient.get(index))
                            .get(listenerIndex)).get() == null) {
                        ((List) listenersByPatient.get(index)).remove(listenerIndex);
                    }
                }
            }
        }
    }
    //endregion

    //region Patient alerts caching

    /**
     * A static class to hold some information for a patient.
     */
    public static class PatientAlerts {
        /**
         * The List of loaded alerts for the patient.
         */
        List loadedAlerts = new ArrayList();
        /**
         * The List of recently added alerts for the patient.
         */
        List addedAlerts = new ArrayList();
        /**
         * The List of original alerts (do not modify!)
         */
        List originalAlerts = new ArrayList();
        /**
         * Flag if alerts have been loaded yet, default false.
         */
        boolean loaded = false;

        /**
         * Sets state as loaded.
         */
        private void setLoaded(List loadedAlerts, List originalAlerts) {
            // The lists are stored as given, so changes by the caller also change the cache.
            this.loadedAlerts = loadedAlerts;
            this.originalAlerts = originalAlerts;
            this.loaded = true;
        }
        /**
         * Resets the loaded flag.
         */
        private void resetLoaded() {
            // Stale alerts stay visible through getAlerts until the reload replaces them.
            this.loaded = false;
        }

        /**
         * Accessor to alerts. Returns the added alerts followed by the loaded alerts.
         *
         * @return A new list with the alerts of this patient.
         */
        public List getAlerts() {
            List alerts = new ArrayList();
            alerts.addAll(addedAlerts);
            // Added alerts come first so they appear ahead of the server alerts.
            alerts.addAll(loadedAlerts);
            return alerts;
        }

        /**
         * Accessor to loaded.
         *
         * @return The internal value of loaded.
         */
        public boolean isLoaded() {
            return loaded;
        }

        /**
         * Creates empty alerts that are not loaded yet.
         */
        private PatientAlerts() {
            loaded = false;
        }

        /**
         * Initializes alerts and loaded.
         */
        private PatientAlerts(List alerts, List originalAlerts) {
            this.setLoaded(alerts, originalAlerts);
        }

        /**
         * Adds the given value to the set of alerts
         *
         * @param alert A new AbstractAlert to add to the internal addedAlerts field.
         */
        private void addAlert(AbstractAlert alert) {
            addedAlerts.add(alert);
        }

        /**
         * Removes all alerts of the given type from the internal list of added alerts.
         *
         * @param type The type of alert to remove.
         */
        private void removeAlertsOfType(AlertType type) {
            for (int i = addedAlerts.size() - 1; i >= 0; i--) {
                // Alerts are compared by equals, and an alert with a null type throws here.
                if (((AbstractAlert) addedAlerts.get(i)).getAlertType().equals(type)) {
                    addedAlerts.remove(i);
                }
            }
        }

        /**
         * Removes all added alerts of the given type from the given patient alerts.
         */
        public static void removeAlertsOfTypeFrom(PatientAlerts alerts, AlertType type) {
            alerts.removeAlertsOfType(type);
        }

        /**
         * Adds an alert to the given patient alerts.
         */
        public static void addAlertTo(PatientAlerts alerts, AbstractAlert alert) {
            alerts.addAlert(alert);
        }

        /**
         * Stores loaded alerts on the given patient alerts and marks them as loaded.
         */
        public static void setAlerts(PatientAlerts alerts, List loadedAlerts, List originalAlerts) {
            alerts.setLoaded(loadedAlerts, originalAlerts);
        }

        /**
         * Marks the alerts as not loaded.
         */
        public static void markStale(PatientAlerts alerts) {
            alerts.resetLoaded();
        }
    }
    //endregion

    /**
     * Gets a WPPatient object from patient index
     *
     * @param intent the current intent
     * @return  WPPatient object
     */
    public static IWPPatient getPatientFromIntent(Intent intent) {
        // Get patient.
        if (intent.hasExtra("IMyChartNowComponentAPI#EXTRA_PATIENT_INDEX")) {
            // A missing index extra gives null; the 0 default is only used when the key exists
            // with another type.
            return ProxyUser.getCurrentUserOrDefault().getPatientAt(intent.getIntExtra
                    ("IMyChartNowComponentAPI#EXTRA_PATIENT_INDEX", 0));
        }
        return null;
    }

    private synchronized void sendInvalidatedBroadcast(Context context, WpPatient patient) {
        // Receivers match this exact action string and read the patient index extra set below.
        Intent i = new Intent("com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED");
        i.putExtra("IMyChartNowComponentAPI#EXTRA_PATIENT_INDEX", patient.getPatientIndex());
        BroadcastManager.sendLocalBroadcast(context, i);
    }

    /**
     * Marks the alerts of the passed in patient as stale and queues a reload.
     *
     * @param context The context to use when refreshing alerts.
     * @param patient The patient to clear alerts for.
     * @param notifyFeed If true, will notify any news feed of the changes. Will not notify if
     *                   the news feed does not exist.
     */
    private synchronized void clearPatient(Context context, WpPatient patient, boolean notifyFeed) {
        // Bail if the patient is null
        if (patient == null) {
            return;
        }

        // Mark any alerts for the given patient stale and reload them
        if (alertsByPatient.containsKey(patient)) {
            PatientAlerts.markStale(alertsByPatient.get(patient));
            // A patient whose load is already in flight is queued once more so it loads again.
            if (!pendingPatients.isEmpty() && patient.equals(pendingPatients.get(0))
                    && pendingPatients.lastIndexOf(patient) == 0) {
                pendingPatients.add(patient);
            }
            // Only patients already cached are reloaded, so a patient never loaded stays unloaded
            // here.
            queueLoad(context, patient);

            sendInvalidatedBroadcast(context, patient);
        }

        // refreshAll passes false and notifies the feed once for all patients.
        if (notifyFeed) {
            // Notify the feed that it's invalid since we have out of date data
            IHomePageComponentAPI api = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if (api != null) {
                api.notifyFeedInvalidated(context);
            }
        }
    }

    /**
     * Refreshes alerts for a given patient.
     *
     * @param context The context to use when refreshing alerts.
     * @param patient The no-longer-valid patient.
     */
    public synchronized void refreshPatient(Context context, WpPatient patient) {
        // Clear the patient's alerts and notifies the feed.
        clearPatient(context, patient, true);
    }

    /**
     * Removes all listeners, pending loads and cached alerts.
     */
    public synchronized void clearAll() {
        // Listeners are dropped too, so every screen must register again after this.
        alertsByPatient.clear();
        pendingPatients.clear();
        listenersByPatient.clear();
    }

    /**
     * Private so getInstance is the only way to get the manager.
     */
    private AlertManager() {
    }
}
