/*
 * Wraps the WPAPI patient-portal library behind static helpers for the rest of the app. These
 * helpers launch library screens for a chosen patient, count cached alerts, log in and out, read
 * or change push-notification status, fetch video-visit URLs and monitor appointment arrival. Most
 * calls first run setCurrentPatient, which matches the app's Patient to a library person by
 * account id and makes it current, or sends a logged-out user back to SplashActivity. Every screen
 * launch goes through launchEpicActivity, which turns an identifier or raw string into a deep
 * link, checks access and starts the intent. Alert counts read the shared patientAlerts list,
 * which getPatientAlerts fills asynchronously. The companion object receives push-notification
 * answers and forwards them to the single listener stored by the latest get or set call.
 */
package edu.alrizo.alrizo.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.data.model.CheckIn
import edu.alrizo.alrizo.data.model.Feature
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.splash.SplashActivity
import edu.alrizo.alrizo.utility.appointments.AppointmentManagerFlags
import epic.mychart.android.library.api.alerts.IWPAlert
import epic.mychart.android.library.api.alerts.IWPBillingBalanceDueAlert
import epic.mychart.android.library.api.alerts.IWPInpatientLabsAlert
import epic.mychart.android.library.api.alerts.IWPNewEstimatesAlert
import epic.mychart.android.library.api.alerts.IWPNewLettersAlert
import epic.mychart.android.library.api.alerts.IWPNewMessagesAlert
import epic.mychart.android.library.api.alerts.IWPOutpatientLabsAlert
import epic.mychart.android.library.api.alerts.IWPQuestionnaireRemindersAlert
import epic.mychart.android.library.api.alerts.IWPTodoTasksAlert
import epic.mychart.android.library.api.alerts.IWPUpcomingAppointmentsAlert
import epic.mychart.android.library.api.alerts.WPAPIAlerts
import epic.mychart.android.library.api.classes.WPAPIActivity
import epic.mychart.android.library.api.classes.WPAPIAppointmentLocationManager
import epic.mychart.android.library.api.classes.WPAPIAuthentication
import epic.mychart.android.library.api.classes.WPAPIFDILink
import epic.mychart.android.library.api.classes.WPAPIIdleTimer
import epic.mychart.android.library.api.classes.WPAPIPersonManager
import epic.mychart.android.library.api.classes.WPAPIPushNotifications
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAccessResult
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalFeatureStatus
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.api.enums.WPAPIPushNotificationsStatus
import epic.mychart.android.library.api.enums.WPAPISetPushNotificationsStatusResult
import epic.mychart.android.library.api.enums.WPAPIUrlResult
import epic.mychart.android.library.api.interfaces.IWPPatient
import epic.mychart.android.library.api.interfaces.IWPPerson
import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentUpdateListener
import epic.mychart.android.library.api.interfaces.listeners.IWPPatientAlertsListener
import epic.mychart.android.library.api.interfaces.listeners.IWPPushNotificationsListener
import epic.mychart.android.library.api.interfaces.listeners.IWPUrlResultListener
import java.util.Date
import java.util.Locale

@Suppress("unused", "MemberVisibilityCanBePrivate")
abstract class EpicLibrary {
    /**
     * The companion object is passed as the push-notifications listener in getPushNotifications
     * and applyPushNotifications, so the library's push-status answers arrive at its two override
     * methods near the end.
     */
    companion object : IWPPushNotificationsListener {
        const val AppointmentArrivalDeepLink = "epichttp://appointmentarrival/setup"

        /**
         * Stores the caller's listener first, then asks the library for the current status. The
         * answer arrives in onPushNotificationsStatusReturned, which reports ON as true, OFF as
         * false and anything else as a failure.
         */
        @JvmStatic
        fun getPushNotifications(onPushNotificationResultListener: OnPushNotificationResultListener) {
            pushNotificationResultListener = onPushNotificationResultListener
            WPAPIPushNotifications.getPushNotificationsStatus(this)
        }

        /**
         * Changes the push setting on the UI thread. Only an AppCompatActivity context triggers
         * the request; with any other context the listener is still stored, but no call is made
         * and the listener is never answered.
         */
        @JvmStatic
        fun setPushNotifications(context: Context, newValue: Boolean, onPushNotificationResultListener: OnPushNotificationResultListener) {
            pushNotificationResultListener = onPushNotificationResultListener
            if (context is AppCompatActivity) {
                context.runOnUiThread { applyPushNotifications(context, newValue) }
            }
        }

        /**
         * Single shared slot: a second get or set call made before the first is answered replaces
         * the listener, and both answers then go to the newer one.
         */
        private var pushNotificationResultListener: OnPushNotificationResultListener? = null
        /**
         * Cache of library alerts for every patient loaded so far, filled by
         * PatientAlertsListener. Counts read from it are 0 until getPatientAlerts has delivered
         * results for that patient.
         */
        var patientAlerts: MutableList<IWPAlert> = ArrayList()
        /**
         * Maps an app feature to the library alert types that make up its badge and sums them
         * through the class-based overload. Returns 0 for a null patient, for features not listed,
         * and when anything throws.
         */
        fun getAlertCountForPatient(patient: IWPPatient?, epicFeature: Feature.FeatureId): Int {
            var alertCount = 0
            if (patient != null) {
                try {
                    alertCount = when (epicFeature) {
                        Feature.FeatureId.LETTERS -> {
                            getAlertCountForPatient(patient, IWPNewLettersAlert::class.java)
                        }
                        Feature.FeatureId.MESSAGES -> {
                            getAlertCountForPatient(patient, IWPNewMessagesAlert::class.java)
                        }
                        Feature.FeatureId.QUESTIONNAIRES -> {
                            getAlertCountForPatient(patient, IWPQuestionnaireRemindersAlert::class.java)
                        }
                        Feature.FeatureId.TEST_RESULTS -> {
                            // Test results combine two alert types: for example, 2 inpatient and 3
                            // outpatient lab alerts give 5.
                            getAlertCountForPatient(patient, IWPInpatientLabsAlert::class.java) +
                                    getAlertCountForPatient(patient, IWPOutpatientLabsAlert::class.java)
                        }
                        Feature.FeatureId.UPCOMING_APPOINTMENTS -> {
                            getAlertCountForPatient(patient, IWPUpcomingAppointmentsAlert::class.java)
                        }
                        Feature.FeatureId.BILLING -> {
                            getAlertCountForPatient(patient, IWPBillingBalanceDueAlert::class.java)
                        }
                        Feature.FeatureId.ESTIMATES -> {
                            getAlertCountForPatient(patient, IWPNewEstimatesAlert::class.java)
                        }
                        Feature.FeatureId.TO_DOS -> {
                            getAlertCountForPatient(patient, IWPTodoTasksAlert::class.java)
                        }
                        else -> 0
                    }
                } catch (e: Exception) {
                    // Errors are only printed; alertCount stays 0 in that case.
                    e.printStackTrace()
                }
            }
            return alertCount
        }

        /**
         * Each launchX helper below only picks the library activity identifier and delegates to
         * launchEpicActivity. The trailing flag finishes the calling activity after a successful
         * launch.
         */
        @JvmOverloads
        fun launchAccountSettings(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.AccountSettings(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchAppointmentDetail(currentPatient: Patient, appointmentId: String, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            // The appointment id is handed to the identifier unchanged.
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.FutureAppointmentDetails(appointmentId), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchAppointmentScheduling(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.Scheduling(), finisActivityAfterLaunch)
            // Marks appointment data for refresh. It runs after launchEpicActivity returns,
            // whether access was allowed or denied, but is skipped if setCurrentPatient threw.
            AppointmentManagerFlags.scheduleRefresh()
        }

        @JvmOverloads
        fun launchAppointmentTileScheduling(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, libraryDeepLinkTile: String, finisActivityAfterLaunch: Boolean = false) {
            // The tile value is a raw deep-link string; toDeepLinkString passes strings through
            // unchanged, and launchEpicActivity then trims them.
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, libraryDeepLinkTile, finisActivityAfterLaunch)
            AppointmentManagerFlags.scheduleRefresh()
        }

        @JvmOverloads
        fun launchAppointments(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.AppointmentList(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchBilling(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.BillingSummary(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchBillingEstimates(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.PatientEstimates(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchComposeCustomerServiceMessage(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.CustomerService(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchCovidStatus(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.CovidStatus(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchDemographic(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.PersonalInformation(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchDocumentCenter(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.MyDocuments(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchEducation(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.Education(), finisActivityAfterLaunch)
        }

        /**
         * Common launch path, where order matters: setCurrentPatient must run first so
         * getCurrentPerson returns the chosen patient and the access check applies to them. If no
         * person is current, neither listener callback is called. If setCurrentPatient finds no
         * matching person, its exception propagates to the caller.
         */
        @JvmOverloads
        fun launchEpicActivity(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, libraryDeepLink: Any, finishActivityAfterLaunch: Boolean = false) {
            setCurrentPatient(currentPatient, context)
            val currentPerson = WPAPIPersonManager.getCurrentPerson()
            if (currentPerson != null) {
                // An identifier whose deepLinkUrl is null, or any argument that is neither an
                // identifier nor a String, becomes an empty string here.
                val accessResult = WPAPIActivity.accessResultForActivity(toDeepLinkString(libraryDeepLink).trim(), currentPerson)
                if (accessResult === WPAPIAccessResult.ACCESS_ALLOWED) {
                    // The intent is started only when context is an AppCompatActivity, yet
                    // onSuccess is still reported for other contexts.
                    val intent = WPAPIActivity.makeIntentForActivity(toDeepLinkString(libraryDeepLink).trim(), context)
                    (context as? AppCompatActivity)?.startActivity(intent)
                    if (finishActivityAfterLaunch) {
                        (context as? AppCompatActivity)?.finish()
                    }
                    epicFunctionalityListener.onSuccess()
                } else {
                    // Any result other than ACCESS_ALLOWED counts as failure, and no intent is
                    // created.
                    epicFunctionalityListener.onFailure()
                }
            }
        }

        @JvmOverloads
        fun launchExpressCareOnline(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.Evisit(), finisActivityAfterLaunch)
            // Same refresh step as launchAppointmentScheduling, with the same ordering relative to
            // the launch.
            AppointmentManagerFlags.scheduleRefresh()
        }

        @JvmOverloads
        fun launchFamilyAccess(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.FamilyAccess(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchHealthSummary(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.HealthSummary(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchInsurance(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.InsuranceCard(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchLetters(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.Letters(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchLinkMyAccount(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.LinkMyAccounts(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchMedications(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.Medications(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchMessages(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.Messages(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchOnDemandVideoVisit(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            // The visit reason is a fixed text set here rather than supplied by the caller.
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.OnDemandVideoVisit("Reason for visit"), finisActivityAfterLaunch)
            AppointmentManagerFlags.scheduleRefresh()
        }

        @JvmOverloads
        fun launchOnMyWay(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.OnMyWay(), finisActivityAfterLaunch)
            AppointmentManagerFlags.scheduleRefresh()
        }

        @JvmOverloads
        fun launchPatientPreferences(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.Personalize(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchPreCheckIn(currentPatient: Patient, csn: String, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.EcheckIn(csn, false), finisActivityAfterLaunch)
            AppointmentManagerFlags.scheduleRefresh()
        }

        @JvmOverloads
        fun launchQuestionnaires(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.Questionnaires(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchShareEverywhere(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.ShareEverywhere(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchSymptomChecker(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.SymptomChecker(), finisActivityAfterLaunch)
            AppointmentManagerFlags.scheduleRefresh()
        }

        @JvmOverloads
        fun launchTestResults(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.TestResults(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchToDo(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.ToDo(), finisActivityAfterLaunch)
        }

        @JvmOverloads
        fun launchTrackMyHealth(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener, finisActivityAfterLaunch: Boolean = false) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.TrackMyHealth(), finisActivityAfterLaunch)
        }

        /**
         * Sums the count of every cached alert that belongs to the patient and is an instance of
         * type; isInstance also matches subclasses and implementers. An alert that throws while
         * being read is skipped and the loop continues, so alerts with counts 1, (error), 4 for
         * that patient give 5.
         */
        fun getAlertCountForPatient(patient: IWPPatient, type: Class<*>): Int {
            var alertCount = 0
            try {
                for (alert in patientAlerts) {
                    try {
                        // Patients are compared with ==, so matching relies on the equals of the
                        // library's patient objects.
                        if (alert.patient == patient && type.isInstance(alert)) {
                            alertCount += alert.count
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return alertCount
        }

        /**
         * Called only from logout, on the UI thread.
         */
        private fun performLogout(activity: Activity) {
            WPAPIAuthentication.logout(activity)
        }

        /**
         * The result arrives in onSetPushNotificationsStatusResultReturned on the companion.
         */
        private fun applyPushNotifications(context: Context, newValue: Boolean) {
            WPAPIPushNotifications.setPushNotificationsStatus(context, this, newValue)
        }

        /**
         * Starts an asynchronous fetch that returns nothing; patientAlerts changes later, when the
         * library calls PatientAlertsListener. The current person must be a patient, because the
         * cast throws otherwise. If access is denied, the cached alerts are left untouched.
         */
        fun getPatientAlerts(currentPatient: Patient, context: Context) {
            setCurrentPatient(currentPatient, context)
            val currentPerson = WPAPIPersonManager.getCurrentPerson()
            if (currentPerson != null) {
                val patient = currentPerson as IWPPatient
                val accessResult = WPAPIAlerts.accessResultForAlerts(patient)
                if (accessResult == WPAPIAccessResult.ACCESS_ALLOWED) {
                    WPAPIAlerts.getAlertsForPatient(context, patient, PatientAlertsListener())
                }
            }
        }

        private class PatientAlertsListener : IWPPatientAlertsListener {
            override fun onPatientAlertsReady(person: IWPPerson, alerts: Array<IWPAlert>) {
                // The patient's alerts replace the ones loaded before for that patient in the
                // shared patientAlerts list. The counting above filters by patient, so alerts from
                // several patients can share the list.
                patientAlerts.removeAll { it.patient == person }
                patientAlerts.addAll(alerts)
            }
        }

        /**
         * Clears the stored last-authentication value. setCurrentPatient calls this before sending
         * a logged-out user to the splash screen.
         */
        fun clearLastAuth(context: Context) {
            UserPreferences(context).prefLastAuth = null
        }

        fun completeDeepLink() {
            DeepLinkManager.clearDeepLink()
        }

        /**
         * Converts a launch target into the string the library expects. Identifiers give their
         * deepLinkUrl and strings are returned unchanged; anything else, or a null URL, gives an
         * empty string.
         */
        fun toDeepLinkString(deepLink: Any): String {
            if (deepLink is WPAPIActivityIdentifier) {
                return deepLink.deepLinkUrl() ?: ""
            } else if (deepLink is String) {
                return deepLink
            }
            return ""
        }

        fun disableAppointmentArrivalFeature(context: Context) {
            WPAPIAppointmentLocationManager.disableAppointmentArrivalFeature(context)
        }

        /**
         * Requests a video-visit URL for the chosen patient. onFailure runs at once when no person
         * is current or getUrlString returns null; otherwise the outcome comes later through
         * VideoUrlListener. The appointment id goes into the extra-parameters map under the "DAT"
         * key.
         */
        fun getVideoUrl(currentPatient: Patient, context: Context, videoVisitId: String, appointmentId: String, onSuccess: (url: String) -> Unit, onFailure: () -> Unit) {
            setCurrentPatient(currentPatient, context)
            val currentPerson = WPAPIPersonManager.getCurrentPerson()
            val url = if (currentPerson != null) WPAPIFDILink.getUrlString(context, currentPerson as IWPPatient, videoVisitId, hashMapOf("DAT" to appointmentId), VideoUrlListener(onFailure, onSuccess)) else null
            if (url == null) {
                onFailure()
            }
        }

        /**
         * Any result other than SUCCESS, including null, is reported through onFailure, and the
         * url is dropped.
         */
        private class VideoUrlListener(private val onFailure: () -> Unit, private val onSuccess: (url: String) -> Unit) : IWPUrlResultListener() {
            override fun onCallComplete(result: WPAPIUrlResult?, url: String) {
                if (result == WPAPIUrlResult.SUCCESS) {
                    onSuccess(url)
                } else {
                    onFailure()
                }
            }
        }

        /**
         * True only for ENABLED; every other status, including null, reads as disabled.
         */
        fun isAppointmentArrivalFeatureEnabled(context: Context) =
                WPAPIAppointmentLocationManager.getAppointmentArrivalFeatureStatus(context) === WPAPIAppointmentArrivalFeatureStatus.ENABLED

        /**
         * Any status other than FULLY_AUTHENTICATED counts as logged out, which makes
         * setCurrentPatient send the user to the splash screen.
         */
        fun isLoggedIn(): Boolean =
                WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED

        /**
         * Compares the library's current person by accountId with the patient's
         * epicInternalPatientId, the same key setCurrentPatient matches on. Returns false when no
         * person is current.
         */
        fun isSamePatient(currentPatient: Patient): Boolean {
            val epicPatient = WPAPIPersonManager.getCurrentPerson()
            if (epicPatient != null) {
                return epicPatient.accountId == currentPatient.epicInternalPatientId
            }
            return false
        }

        /**
         * These launchers have no finish flag, so they use launchEpicActivity's default of false
         * and never finish the caller.
         */
        fun launchAVSViewer(currentPatient: Patient, context: Context, dat: String, epicFunctionalityListener: EpicFunctionalityListener) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.AppointmentAVS(dat))
        }

        fun launchCareJourneys(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.CareJourneys())
        }

        fun launchCommunicationPreferences(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.CommunicationPreferences())
        }

        fun launchImmunization(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.Immunizations())
        }

        fun launchInsuranceSummary(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.InsuranceSummary())
        }

        fun launchManagedLinkedDevices(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.ManageLinkedDevices())
        }

        fun launchMessageCompose(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.MedicalAdvice())
        }

        fun launchPreventiveCare(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.PreventiveCare())
        }

        fun launchResearchStudies(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.ResearchStudies())
        }

        fun launchTrendDashboard(currentPatient: Patient, context: Context, epicFunctionalityListener: EpicFunctionalityListener) {
            launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.TrendsDashboard())
        }

        /**
         * The user id is trimmed and upper-cased with a fixed English locale, so the result does
         * not depend on the device language: for example, " ab12 " becomes "AB12". The caller's
         * listener is wrapped in LoginListener together with the context before being handed to
         * the library.
         */
        fun login(epicLibraryLoginListener: EpicLibraryLoginListener, userId: String, accessToken: String, context: Context) {
            val epicLoginListener = LoginListener(epicLibraryLoginListener, context)
            WPAPIAuthentication.login(epicLoginListener, userId.trim().uppercase(Locale.ENGLISH), accessToken, 24)
        }

        /**
         * Uses the given activity, or else the application's current activity; if neither is
         * available, nothing happens. The library logout call runs on the UI thread.
         */
        fun logout(context: Context) {
            val activity = if (context is AppCompatActivity) context else AlriZoApplication.currentActivity
            activity?.let {
                it.runOnUiThread { performLogout(it) }
            }
        }

        /**
         * Answers getPushNotifications. ON and OFF map to onSuccess(true) and onSuccess(false);
         * any other status, including null, calls onFailure with no result argument.
         */
        override fun onPushNotificationsStatusReturned(pushNotificationsStatus: WPAPIPushNotificationsStatus?) {
            when (pushNotificationsStatus) {
                WPAPIPushNotificationsStatus.ON -> {
                    pushNotificationResultListener?.onSuccess(true)
                }
                WPAPIPushNotificationsStatus.OFF -> {
                    pushNotificationResultListener?.onSuccess(false)
                }
                else -> {
                    pushNotificationResultListener?.onFailure()
                }
            }
        }

        /**
         * Answers setPushNotifications. The three failure results are passed to onFailure so the
         * caller can tell them apart. A null result falls to the empty else branch, and the
         * listener is not called at all.
         */
        override fun onSetPushNotificationsStatusResultReturned(epicNotificationsStatusResult: WPAPISetPushNotificationsStatusResult?) {
            when (epicNotificationsStatusResult) {
                WPAPISetPushNotificationsStatusResult.TURNED_ON -> {
                    pushNotificationResultListener?.onSuccess(true)
                }
                WPAPISetPushNotificationsStatusResult.TURNED_OFF -> {
                    pushNotificationResultListener?.onSuccess(false)
                }
                WPAPISetPushNotificationsStatusResult.FAILED_TO_TURN_ON,
                WPAPISetPushNotificationsStatusResult.FAILED_TO_TURN_OFF,
                WPAPISetPushNotificationsStatusResult.NOT_SUPPORTED -> {
                    pushNotificationResultListener?.onFailure(epicNotificationsStatusResult)
                }
                else -> {
                }
            }
        }

        /**
         * Wraps the two callbacks in AppointmentArrivalCheckInListener and hands it to the
         * library's location manager.
         */
        fun registerAppointmentArrivalCheckInUpdates(onCheckInFinished: (CheckIn.ArrivalStatus) -> Unit, onCheckInCancelled: () -> Unit) {
            WPAPIAppointmentLocationManager.setAppointmentArrivalCheckInListener(AppointmentArrivalCheckInListener(onCheckInFinished, onCheckInCancelled))
        }

        /**
         * Asks for an update only when appointment-monitoring access is allowed; otherwise nothing
         * happens and the listener is never called. The listener may be null.
         */
        fun requestAppointmentLocationUpdates(currentPatient: Patient, context: Context, listener: IWPMonitoredAppointmentUpdateListener? = null) {
            setCurrentPatient(currentPatient, context)
            val accessResult = WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(context)
            if (accessResult == WPAPIAccessResult.ACCESS_ALLOWED) {
                WPAPIAppointmentLocationManager.requestUpdateForMonitoredAppointment(context, listener)
            }
        }

        fun resetIdleTimer() {
            WPAPIIdleTimer.resetTimer()
        }

        /**
         * Makes the app's patient the library's current person, matching accountId to
         * epicInternalPatientId. Throws when the user is logged in but no listed person matches,
         * or the person list is null. When not logged in, it clears the last-auth value and, for
         * an AppCompatActivity context, restarts at SplashActivity and finishes the current
         * screen. It then returns normally, so callers go on with whatever person is current.
         */
        fun setCurrentPatient(currentPatient: Patient, context: Context) {
            if (isLoggedIn()) {
                val matchingEpicPatient = WPAPIPersonManager.getPersonList()?.find {
                    it.accountId == currentPatient.epicInternalPatientId
                } ?: throw Exception("No matching patient found.")
                WPAPIPersonManager.setCurrentPerson(context, matchingEpicPatient)
            } else {
                clearLastAuth(context)
                (context as? AppCompatActivity)?.run {
                    val splashIntent = Intent(context, SplashActivity::class.java)
                    // These flags start the splash screen in a fresh task and clear the existing
                    // back stack, so back navigation cannot return to the logged-out screen.
                    splashIntent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    this.startActivity(splashIntent)
                    this.finish()
                }
            }
        }

        /**
         * Launches arrival check-in for the person current at call time, which is read before
         * launchEpicActivity runs setCurrentPatient. appointmentCSN and appointmentTime must both
         * be non-null, because the !! throws otherwise. With no current person, nothing is
         * launched and the listener is not called.
         */
        fun showCheckInAlertForAppointment(context: Context, currentPatient: Patient, appointmentCSN: String?, appointmentTime: Date?, arrivalMechanism: WPAPIAppointmentSelfArrivalMechanism, epicFunctionalityListener: EpicFunctionalityListener) {
            val currentPerson = WPAPIPersonManager.getCurrentPerson()
            currentPerson?.run {
                launchEpicActivity(currentPatient, context, epicFunctionalityListener, WPAPIActivityIdentifier.AppointmentArrivalCheckIn(appointmentCSN!!, this, appointmentTime!!, arrivalMechanism))
                AppointmentManagerFlags.scheduleRefresh()
            }
        }

        /**
         * Callback for push-status queries and changes. onFailure's argument defaults to null,
         * which is what status queries pass; failed set requests pass the library result instead.
         */
        interface OnPushNotificationResultListener {
            fun onSuccess(isReceivingPushNotifications: Boolean)
            fun onFailure(pushNotificationsStatusResult: WPAPISetPushNotificationsStatusResult? = null)
        }
    }

    /**
     * onSuccess has an empty default, so implementers need only handle onFailure.
     */
    interface EpicFunctionalityListener {
        fun onSuccess() {}
        fun onFailure()
    }

    interface EpicLibraryLoginListener {
        fun onSuccess()
        fun onFailure(errorCode: String, errorMessage: String)
    }
}
