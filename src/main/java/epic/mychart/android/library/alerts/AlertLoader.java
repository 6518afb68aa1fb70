package epic.mychart.android.library.alerts;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.utilities.EncryptionUtil;

import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.VisitSummaryAlert;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.AccessStatus;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/*
 * Module Description:
 *      Helper class that knows how to load alerts for patients. It includes some static methods
 *      for fetching alerts independently, without needing an object to handle it for you.
 */
public final class AlertLoader {
    /**
     * The callback interface that must be implemented to use the fetchAlerts method.
     * onAlertsLoaded gets called when alerts are retrieved from the server. onAlertsError gets
     * called when we got an error while trying to retrieve the alerts.
     */
    public interface AlertLoadCallback {
        /**
         * Called when alerts are loaded.
         *
         * @param newAlerts The list of all alerts retrieved from the portal for the given patient.
         */
        void onAlertsLoaded(List newAlerts);

        /**
         * Called when loading the alerts failed with an error that is not reportable.
         *
         * @param patient The patient that encountered the error.
         * @param error   The error that occurred.
         */
        void onAlertsError(IWPPatient patient, ServiceResponse error);
    }
    /**
     * Helper that takes the loaded alert objects and returns the processed list of alerts
     * for the rest of the app to consume.
     *
     * @param context The context to use when creating the alerts.
     * @param alertContainer The loaded alert objects, or null if there are none.
     * @param patient   This patient to process alerts for.
     * @return The List of all AbstractAlert for the given patient.
     */
    public static List getAlerts(Context context, ObjectContainer alertContainer, IWPPatient patient) {
        // A null container produces only the alerts added on the device.
        return loadAlertsFor(context, alertContainer, patient);
    }

    /**
     * Method that kicks off a CustomAsyncTask to retrieve the alerts for patient.
     *
     * @param context  The context to find any resources from.
     * @param patient  The patient to get alerts for.
     * @param callback The method callback that needs to be called when the alerts are
     *                 retrieved from the server.
     */
    public static void fetchAlerts(final Context context, final IWPPatient patient,
                                   final AlertLoadCallback callback) {
        // Create a CustomAsyncTask to load alerts from the server.
        CustomAsyncTask task = new CustomAsyncTask(
                // Called with the loaded objects
                new XmlStreamWriter() {
                    @Override
                    public void writeXml(Object object) {
                        // Notify alerts loaded
                        onObjectsLoaded((ObjectContainer) object);
                    }

                    /**
                     * Processes the loaded objects and passes the alerts to the callback.
                     *
                     * @param objectContainer The loaded alert objects
                     */
                    public void onObjectsLoaded(ObjectContainer objectContainer) {
                        // Turn the loaded objects into a list of AbstractAlerts
                        // Call the return handler to return the alerts
                        callback.onAlertsLoaded(AlertLoader.getAlerts(context, objectContainer, patient));
                    }

                    /**
                     * Called when the request fails.
                     */
                    @Override
                    public void acceptLogger(ServiceResponse resp) {
                        // Reportable errors are not passed on, and the task's error dialog handles
                        // them instead.
                        if (callback != null && !resp.isReportable()) {
                            // Report the error to the callback
                            callback.onAlertsError(patient, resp);
                        }
                    }
                });

        // Without the service, the task keeps its default namespace.
        if (hasAlertsService()) {
            // Use the 2016 service namespace when the alerts service is available
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        }
        task.setShowErrorDialog(true);
        // Alerts are requested for this patient's index, and each result row is parsed into
        // DummyAlert.
        task.executeListRequest("alerts", null, DummyAlert.class, "Alert", WpPatient.indexOfPatient(patient),
                true);
    }

    /**
     * Helper method of loadAlertsFor for removing Community Connection alerts.
     *
     * @param alerts The alert list to remove CC alerts from.
     */
    private static void removeNewCommunityAlerts(List alerts) {
        // Iterating backwards lets alerts be removed by index without skipping any.
        for (int i = alerts.size() - 1; i >= 0; i--) {
            if (((AbstractAlert) alerts.get(i)).getAlertType() == AlertType.NEW_COMMUNITY_CONNECTION) {
                alerts.remove(i);
            }
        }
    }

    /**
     * Helper to determine if the alerts service is available
     *
     * @return true if the ALERTS service is available, otherwise false.
     */
    public static boolean hasAlertsService() {
        // This is checked on every call, so the answer follows the current user's features.
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.ALERTS);
    }

    /**
     * Helper to determine if the user has permission to view alerts for the given patient.
     *
     * @param patient The patient to check for permissions.
     * @return true if the patient has alert permissions.
     */
    public static boolean hasAlertsPermission(IWPPatient patient) {
        // Permission is checked per patient, so a proxy may see alerts for some patients and not
        // others.
        return MyChartPerson.hasSecurityPoint("ALERTS", patient);
    }

    /**
     * Builds and filters the alerts for the given patient.
     *
     * @param context         The context to load assets and other resources from.
     * @param alertsContainer  The loaded alert objects, or null if there are none.
     * @param patient         The patient to build alerts for.
     * @return The List of AbstractAlert for the patient.
     */
    private static List loadAlertsFor(Context context, ObjectContainer alertsContainer,
                                             IWPPatient patient) {
        // Create the list of the patient's alerts
        List alerts;

        // Every server alert gets the patient index before it is built, because the server rows do
        // not carry it.
        alerts = AlertListHelper.createAlerts(context, (alertsContainer == null ?
                new ArrayList() : getPatientAlerts(alertsContainer, WpPatient.indexOfPatient(patient)))
        );

        // Without the alerts service, remove the pinned alerts
        if (!hasAlertsService()) {
            // Pinned alerts are removed only when the alerts service is absent.
            AlertLoader.removeExpired(alerts);
        }
        // Without the 2018 recent encounter alert service, filter out recent encounter alerts
        // that the user viewed before
        if (!ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.RECENT_ENCOUNTER_ALERT)) {
            // A new list may come back, so the result is reassigned.
            alerts = filterViewedEncounters(alerts, patient);
        }


        // The expiring notice is added after filtering, so viewed-encounter filtering never
        // removes it.
        addProxyExpiringAlert(context, WpPatient.indexOfPatient(patient), alerts);

        // Only keep Community Connection alerts if the mobile optimized web is enabled.
        if (!WebAppHelper.isMobileOptimizedWebEnabled()) {
            // This runs after the expiring notice is added, but removes only Community Connection
            // alerts.
            removeNewCommunityAlerts(alerts);
        }

        // Add new feature alerts if the patient is the current patient.
        if (WpPatient.indexOfPatient(patient) == 0) {
            // Index 0 receives these alerts; other patients never see them.
            addNewFeatureAlerts(alerts, context);
        }

        // Return the list of alerts.
        return alerts;
    }

    /**
     * Helper that returns the alerts of an object container as an {@link ArrayList}, with
     * the patient index attached to each.
     *
     * @param alertsContainer The ObjectContainer to process.
     * @param index     The index of the patient we are processing.
     * @return The list of DummyAlert found in the alertsContainer.
     */
    private static ArrayList getPatientAlerts(ObjectContainer alertsContainer, int index) {
        // Get the alerts
        ArrayList alerts = alertsContainer.getObjectList();
        // This changes the container's own objects in place.
        setPatientIndex(index, alerts);
        return alerts;
    }

    /**
     * Helper that takes a patient index and iterable of alerts and attaches the correct
     * index to all of them.
     *
     * @param index  The index to set.
     * @param alerts The list of alerts to set indices for
     */
    private static void setPatientIndex(int index, Iterable alerts) {
        // add the patient index to every alert
        Iterator iterator = alerts.iterator();
        // Every element must be a DummyAlert, or this cast throws.
        while (iterator.hasNext()) {
            // Get the alert
            DummyAlert alert = (DummyAlert) iterator.next();
            // Tell it what patient it is for.
            alert.setPatientIndex(index);
        }
    }

    /**
     * Helper to add expiring access alerts to the list of alerts.
     *
     * @param index  The index of the patient.
     * @param alerts The List of alerts to add an access alert to.
     */
    private static void addProxyExpiringAlert(Context context, int index, List alerts) {
        WpPatient patient =
                ProxyUser.getCurrentUserOrDefault().getPatientAt(index);

        // Add the proxy expiring alert if the access status is expiring soon
        if (patient != null && patient.getProxyRelationshipStatusString() != null &&
                patient.getProxyRelationshipStatusString().equals(AccessStatus.EXPIRING_SOON)) {
            // Inserted at the front so the access notice shows first.
            alerts.add(0, AlertListHelper.createAlert2(index,
                    patient.getExpirationDateText()));
        }
    }

    /**
     * Helper that goes through the current alerts list, and removes the pinned alerts.
     */
    private static void removeExpired(List alerts) {
        // Iterating backwards lets alerts be removed by index without skipping any.
        for (int i = alerts.size() - 1; i >= 0; i--) {
            // If the alert is pinned
            if (((AbstractAlert) alerts.get(i)).isPinned()) {
                // Remove that alert
                alerts.remove(i);
            }
        }
    }

    /**
     * Helper to add new feature alerts for the user. Adds alerts:
     * Happy Together Alert
     * Family Access Alert.
     *
     * @param alerts The alerts to add the new feature alert to.
     */
    private static void addNewFeatureAlerts(List alerts, Context context) {
        // Add the alert to the top of the list
        // Show the alert for happy together users.
        if (AlertListHelper.isNewFeatureEnabled(IWPNewFeatureAlert.WPAPINewFeatureKey.HappyTogether)) {
            // A null alert from the helper is skipped.
            AbstractAlert alert = AlertListHelper.createNewFeatureAlert(context,
                    IWPNewFeatureAlert.WPAPINewFeatureKey.HappyTogether);
            if (alert != null) {
                // The later Family Access insert goes above this one, so it shows first.
                alerts.add(0, alert);
            }
        }

        // Add the Family Access alert to the top of the list
        if (AlertListHelper.isNewFeatureEnabled(IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess)) {
            AbstractAlert alert = AlertListHelper.createNewFeatureAlert(context,
                    IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess);
            if (alert != null) {
                alerts.add(0, alert);
            }
        }
    }

    /**
     * Removes the recent encounter alerts that the user viewed before, as stored in the
     * local preferences under an AVS_Alert_Viewed key.
     *
     * @param inputAlerts the input list of alerts
     * @param patient the patient for whom the alerts are being downloaded.
     * @return list of input alerts minus the encounter alerts that have been viewed before;
     * the viewed ones that are still relevant are saved back to the local storage.
     */
    private static List filterViewedEncounters(List inputAlerts, IWPPatient patient) {
        // Build the scrambled storage key for this user and patient
        String userID = ProxyUser.getCurrentUserOrDefault().accountId;
        // The key joins organization, user and patient account so stored viewed lists stay
        // separate per pair.
        String accountID = EncryptionUtil.scrambleAES(WebServer.currentServer.getOrgId() + "-" +
                userID + "-" + patient.getAccountId() + "-AVS_Alert_Viewed");

        // Get the DATs for previously viewed recent encounter alerts
        Set<String> viewedVisitDats =  AppPreferences.getStringSet(accountID);

        // Return the original alerts if there are no previously viewed alerts
        if (viewedVisitDats.isEmpty()) {
            // Returns the same list, and the stored set is left untouched.
            return inputAlerts;
        }

        Set<String> relevantViewedVisitDats = new HashSet<>();
        List alerts = new LinkedList();

        // Add alerts that have not been viewed, get DAT string for viewed recent encounter alerts
        for (Object inputAlert : inputAlerts) {
            AbstractAlert alert = (AbstractAlert) inputAlert;

            // Check for suppressed recent visit alert
            if (alert.getAlertType() == AlertType.RECENT_ENCOUNTER) {
                // Every RECENT_ENCOUNTER alert must be a VisitSummaryAlert, or this cast throws.
                String visitDat = ((VisitSummaryAlert)alert).getVisitDAT();

                // If the visit DAT matches any in the set, then this alert was viewed, and don't show the alert
                if (viewedVisitDats.contains(visitDat)) {
                    // Add viewed visit DAT to cache of relevant DATs that were viewed
                    relevantViewedVisitDats.add(visitDat);
                }
                // If not, display the alert.
                else {
                    // Unviewed alerts keep their original order.
                    alerts.add(alert);
                }
            } else {
                alerts.add(alert);
            }
        }

        // Write an updated cache of relevant viewed DATs away
        AppPreferences.putStringSet2(accountID, relevantViewedVisitDats);
        // The saved set keeps only viewed values still in this load, so older values drop out.
        return alerts;
    }

    /**
     * Private because the class holds only static methods.
     */
    private AlertLoader() {
    }
}
