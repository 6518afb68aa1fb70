/*
 * Turns a path string into one startActivity call or one portal launch: launchActivity parses it
 * into a FeaturePathId, and launchActivityByPath looks that id up in screens, then tabs, then
 * portalFeatures, stopping at the first map that has it. An id in none of them, like a string that
 * does not parse, ends in launchFeature, which asks the patient-home configuration for a feature
 * of that name. The three maps are built once and never changed, so the object keeps no state
 * between calls; all a launch needs comes from its arguments and the bundle. Failures found here
 * are reported through the listener's onFailure, or by a debug line when no feature matches.
 */
package edu.alrizo.alrizo.utility.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import edu.alrizo.library.utility.Log
import edu.alrizo.alrizo.activity.patient.AllergiesActivity
import edu.alrizo.alrizo.activity.patient.FastPassWebViewUrlActivity
import edu.alrizo.alrizo.activity.patient.NotesAndDocumentsActivity
import edu.alrizo.alrizo.activity.patient.VitalSignsActivity
import edu.alrizo.alrizo.activity.profile.AboutActivity
import edu.alrizo.alrizo.activity.profile.GetHelpActivity
import edu.alrizo.alrizo.data.model.Feature
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.patient.PatientFeatureConfigHelper
import edu.alrizo.alrizo.ui.account.AccountActivity
import edu.alrizo.alrizo.ui.account.notificationsettings.NotificationSettingsActivity
import edu.alrizo.alrizo.ui.account.switchAccount.SwitchAccountActivity
import edu.alrizo.alrizo.ui.alerts.AlertsActivity
import edu.alrizo.alrizo.ui.connecteddevices.ConnectedDevicesActivity
import edu.alrizo.alrizo.ui.connecteddevices.selectDevice.ChooseDeviceActivity
import edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.SmartDeviceSettingsActivity
import edu.alrizo.alrizo.ui.deactivateaccount.DeactivateAccountActivity
import edu.alrizo.alrizo.activity.profile.SendFeedbackActivity
import edu.alrizo.alrizo.ui.gdpr.GDPRConsentModalActivity
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.navigation.MainTabAction
import edu.alrizo.alrizo.ui.patient.checksymptoms.CheckSymptomsActivity
import edu.alrizo.alrizo.ui.patient.expresscareonline.ExpressCareOnlineIntroductionActivity
import edu.alrizo.alrizo.ui.profile.ProfileActivity
import edu.alrizo.alrizo.ui.profile.privacy.PrivacyActivity
import edu.alrizo.alrizo.ui.profile.updatepassword.UpdatePasswordActivity
import edu.alrizo.alrizo.ui.profile.updateusername.UpdateUsernameActivity
import edu.alrizo.alrizo.ui.qrScanner.QRScannerActivity
import edu.alrizo.alrizo.ui.patient.appointments.appointment.AppointmentActivity
import edu.alrizo.alrizo.ui.patient.appointments.arrivalpass.ArrivalPassActivity
import edu.alrizo.alrizo.ui.patient.appointments.pag.PagActivity
import edu.alrizo.alrizo.ui.patient.appointments.precheckin.PreCheckInActivity
import edu.alrizo.alrizo.ui.request.RequestAppointmentActivity
import edu.alrizo.alrizo.ui.request.faqlist.FrequentlyAskedQuestionsListActivity
import edu.alrizo.alrizo.ui.search.SearchActivity
import edu.alrizo.alrizo.ui.today.TodayActivity
import edu.alrizo.alrizo.utility.EpicLibrary
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import edu.alrizo.alrizo.utility.EpicLibrary.EpicFunctionalityListener

/**
 * Routes a feature path to where it is shown: a screen of the app, a tab of the main navigation,
 * or a feature of the portal library. The bundle carries the caller's "CURRENT_IDENTITY" and
 * "CURRENT_PATIENT" and goes along as the started screen's extras; portal features open for its
 * patient. A path with no place here opens the patient home's feature of that name, as the patient
 * home opens it; one the patient home has no feature for opens nothing.
 */
object PathManager {
    /**
     * Tag for the debug line launchFeature writes when a path names no feature; the path itself
     * goes into the message.
     */
    private const val TAG = "PathManager"

    /**
     * Features with a screen of their own.
     */
    private val screens: Map<FeaturePathId, Class<out Activity>> = mapOf(
        FeaturePathId.ACCOUNT to AccountActivity::class.java,
        FeaturePathId.ALLERGIES to AllergiesActivity::class.java,
        FeaturePathId.VITALSIGNS to VitalSignsActivity::class.java,
        FeaturePathId.PROFILE to ProfileActivity::class.java,
        FeaturePathId.USERNAME to UpdateUsernameActivity::class.java,
        FeaturePathId.PASSWORD to UpdatePasswordActivity::class.java,
        FeaturePathId.ALERTS to AlertsActivity::class.java,
        FeaturePathId.SWITCHACCOUNT to SwitchAccountActivity::class.java,
        FeaturePathId.NOTIFICATIONSETTINGS to NotificationSettingsActivity::class.java,
        FeaturePathId.DEACTIVATEACCOUNT to DeactivateAccountActivity::class.java,
        FeaturePathId.CONNECTEDDEVICES to ConnectedDevicesActivity::class.java,
        FeaturePathId.YOURDEVICES to ConnectedDevicesActivity::class.java,
        FeaturePathId.CHOOSEDEVICE to ChooseDeviceActivity::class.java,
        FeaturePathId.SMARTDEVICESETTING to SmartDeviceSettingsActivity::class.java,
        FeaturePathId.GDPRCONSENTMODAL to GDPRConsentModalActivity::class.java,
        FeaturePathId.PRIVACYSETTINGS to PrivacyActivity::class.java,
        FeaturePathId.QRSCANNER to QRScannerActivity::class.java,
        FeaturePathId.SEARCH to SearchActivity::class.java,
        FeaturePathId.TODAY to TodayActivity::class.java,
        FeaturePathId.REQUEST to RequestAppointmentActivity::class.java,
        FeaturePathId.SCHEDULINGFAQ to FrequentlyAskedQuestionsListActivity::class.java,
        FeaturePathId.SENDFEEDBACK to SendFeedbackActivity::class.java,
        FeaturePathId.GETHELP to GetHelpActivity::class.java,
        FeaturePathId.ABOUT to AboutActivity::class.java,
        FeaturePathId.EXPRESSCAREONLINE to ExpressCareOnlineIntroductionActivity::class.java,
        FeaturePathId.CHECKSYMPTOMS to CheckSymptomsActivity::class.java,
        FeaturePathId.APPOINTMENT_DETAILS to AppointmentActivity::class.java,
        FeaturePathId.PRECHECKIN to PreCheckInActivity::class.java,
        FeaturePathId.HELLOPATIENT to ArrivalPassActivity::class.java,
        FeaturePathId.FASTPASS to FastPassWebViewUrlActivity::class.java,
        FeaturePathId.NOTESANDDOCUMENTS to NotesAndDocumentsActivity::class.java,
        FeaturePathId.PATIENTAPPOINTMENTGUIDE to PagActivity::class.java
    )

    /**
     * Features shown as a tab of the main navigation, which picks the tab from the intent's action.
     */
    private val tabs: Map<FeaturePathId, MainTabAction> = mapOf(
        FeaturePathId.HOME to MainTabAction.ACTION_HOME_TAB,
        FeaturePathId.APPOINTMENTS to MainTabAction.ACTION_APPOINTMENTS_TAB,
        FeaturePathId.UPCOMINGAPPOINTMENTS to MainTabAction.ACTION_APPOINTMENTS_TAB,
        FeaturePathId.PASTAPPOINTMENTS to MainTabAction.ACTION_APPOINTMENTS_TAB,
        FeaturePathId.HEALTHRECORD to MainTabAction.ACTION_HEALTH_RECORD_TAB
    )

    /**
     * Features of the portal library; the listener hears whether the patient may open them.
     */
    private val portalFeatures: Map<FeaturePathId, (Patient, Context, EpicFunctionalityListener) -> Unit> = mapOf(
        FeaturePathId.ACCOUNTSETTINGS to { patient, context, listener -> EpicLibrary.launchAccountSettings(patient, context, listener) },
        FeaturePathId.BILLING to { patient, context, listener -> EpicLibrary.launchBilling(patient, context, listener) },
        FeaturePathId.BILLINGSUMMARY to { patient, context, listener -> EpicLibrary.launchBilling(patient, context, listener) },
        FeaturePathId.CAREGIVERACCESS to { patient, context, listener -> EpicLibrary.launchFamilyAccess(patient, context, listener) },
        FeaturePathId.CAREPLANS to { patient, context, listener -> EpicLibrary.launchCareJourneys(patient, context, listener) },
        FeaturePathId.CARETEAM to { patient, context, listener -> EpicLibrary.launchEpicActivity(patient, context, listener, WPAPIActivityIdentifier.CareTeam()) },
        FeaturePathId.COMMUNICATIONPREFERENCES to { patient, context, listener -> EpicLibrary.launchCommunicationPreferences(patient, context, listener) },
        FeaturePathId.COVIDSTATUS to { patient, context, listener -> EpicLibrary.launchCovidStatus(patient, context, listener) },
        FeaturePathId.CUSTOMERSERVICE to { patient, context, listener -> EpicLibrary.launchComposeCustomerServiceMessage(patient, context, listener) },
        FeaturePathId.DOCUMENTS to { patient, context, listener -> EpicLibrary.launchDocumentCenter(patient, context, listener) },
        FeaturePathId.EDUCATION to { patient, context, listener -> EpicLibrary.launchEducation(patient, context, listener) },
        FeaturePathId.FINANCIALASSISTANCE to { patient, context, listener -> EpicLibrary.launchEpicActivity(patient, context, listener, WPAPIActivityIdentifier.FinancialAssistance()) },
        FeaturePathId.HEALTHREMINDERS to { patient, context, listener ->
            EpicLibrary.launchEpicActivity(patient, context, listener, "epichttp://" + DeepLinkFeatureIdentifier.HEALTH_REMINDERS.featureString)
        },
        FeaturePathId.HEALTHSUMMARY to { patient, context, listener -> EpicLibrary.launchHealthSummary(patient, context, listener) },
        FeaturePathId.HEALTHTRENDS to { patient, context, listener -> EpicLibrary.launchTrendDashboard(patient, context, listener) },
        FeaturePathId.INSURANCE to { patient, context, listener -> EpicLibrary.launchInsurance(patient, context, listener) },
        FeaturePathId.INSURANCESUMMARY to { patient, context, listener -> EpicLibrary.launchInsuranceSummary(patient, context, listener) },
        FeaturePathId.LETTERS to { patient, context, listener -> EpicLibrary.launchLetters(patient, context, listener) },
        FeaturePathId.LINKMYACCOUNTS to { patient, context, listener -> EpicLibrary.launchLinkMyAccount(patient, context, listener) },
        FeaturePathId.MEDICATIONS to { patient, context, listener -> EpicLibrary.launchMedications(patient, context, listener) },
        FeaturePathId.MESSAGES to { patient, context, listener -> EpicLibrary.launchMessages(patient, context, listener) },
        FeaturePathId.PATIENTESTIMATES to { patient, context, listener -> EpicLibrary.launchBillingEstimates(patient, context, listener) },
        FeaturePathId.PERSONALINFORMATION to { patient, context, listener -> EpicLibrary.launchDemographic(patient, context, listener) },
        FeaturePathId.QUESTIONNAIRES to { patient, context, listener -> EpicLibrary.launchQuestionnaires(patient, context, listener) },
        FeaturePathId.RESEARCHSTUDIES to { patient, context, listener -> EpicLibrary.launchResearchStudies(patient, context, listener) },
        FeaturePathId.SCHEDULING to { patient, context, listener -> EpicLibrary.launchAppointmentScheduling(patient, context, listener) },
        FeaturePathId.SHARINGHUB to { patient, context, listener -> EpicLibrary.launchShareEverywhere(patient, context, listener) },
        FeaturePathId.SYMPTOMCHECKER to { patient, context, listener -> EpicLibrary.launchSymptomChecker(patient, context, listener) },
        FeaturePathId.TESTRESULTS to { patient, context, listener -> EpicLibrary.launchTestResults(patient, context, listener) },
        FeaturePathId.TODO to { patient, context, listener -> EpicLibrary.launchToDo(patient, context, listener) },
        FeaturePathId.TRACKMYHEALTH to { patient, context, listener -> EpicLibrary.launchTrackMyHealth(patient, context, listener) },
        FeaturePathId.VIDEOVISIT to { patient, context, listener -> EpicLibrary.launchOnDemandVideoVisit(patient, context, listener) },
        FeaturePathId.IMMUNIZATIONS to { patient, context, listener -> EpicLibrary.launchImmunization(patient, context, listener) },
        FeaturePathId.PATIENTONLINESERVICES to { patient, context, listener -> EpicLibrary.launchAccountSettings(patient, context, listener) },
        FeaturePathId.MYDOCUMENTS to { patient, context, listener -> EpicLibrary.launchDocumentCenter(patient, context, listener) },
        FeaturePathId.PREVENTITIVECARE to { patient, context, listener -> EpicLibrary.launchPreventiveCare(patient, context, listener) },
        FeaturePathId.COVID19TESTRESULTSANDVACCINATIONS to { patient, context, listener -> EpicLibrary.launchCovidStatus(patient, context, listener) },
        FeaturePathId.REFERALLSTATUS to { patient, context, listener -> EpicLibrary.launchEpicActivity(patient, context, listener, "epichttp://Referrals") },
        FeaturePathId.HEALTHREPORT to { patient, context, listener -> EpicLibrary.launchEpicActivity(patient, context, listener, "epichttp://healthreports") },
        FeaturePathId.GROWTHCHARTS to { patient, context, listener -> EpicLibrary.launchEpicActivity(patient, context, listener, WPAPIActivityIdentifier.GrowthCharts()) },
        FeaturePathId.ACTIONPLAN to { patient, context, listener -> EpicLibrary.launchEpicActivity(patient, context, listener, "epichttp://StandardReport?Report=actionplans") }
    )

    /**
     * The path is matched as FeaturePathId.fromPath matches it, ignoring case.
     */
    fun launchActivity(activity: Activity, path: String, bundle: Bundle, listener: EpicFunctionalityListener) {
        // FeaturePathId.fromPath returns null for a string it does not know; such a path is not
        // dropped but passed on unchanged, so the patient-home lookup still gets a chance to match
        // it.
        val pathId = FeaturePathId.fromPath(path)
        if (pathId == null) {
            launchFeature(activity, path, bundle, listener)
            return
        }
        // A known id goes through the same routing as a caller that already holds an id, so both
        // public entry points end in the same three maps and the same fallback.
        launchActivityByPath(activity, pathId, bundle, listener)
    }

    /**
     * A feature of the patient home (radiology results and the like) opens its own screen as the
     * patient home opens it; one with no screen of its own (the care team's message) opens its
     * portal feature for the patient.
     */
    private fun launchFeature(activity: Activity, path: String, bundle: Bundle, listener: EpicFunctionalityListener) {
        // PatientFeatureConfigHelper.get gives the configured feature for the parsed id; a null
        // result means the patient home has nothing under that name, and only a debug line is
        // written.
        val feature = PatientFeatureConfigHelper.get(Feature.FeatureId.tryParse(path))
        // Both values are read as nullable: a missing key, or a value of another class, gives
        // null. Identity is passed on even when null; only the patient decides the last two
        // branches.
        val identity = bundle.getParcelable("CURRENT_IDENTITY", Identity::class.java)
        val patient = bundle.getParcelable("CURRENT_PATIENT", Patient::class.java)
        // The branches are tried in order, so a feature with its own action runs it before any
        // patient check. For a feature whose mayoAction is the shared no-op, a bundle without
        // CURRENT_PATIENT ends in onFailure, and one with it runs epicAction.function with the
        // patient, the listener and epicAction.values.
        when {
            feature == null -> Log.d(TAG, "No feature has the path $path")
            // The test is against the one shared no-op instance, so a feature given any other
            // action takes this branch; identity and patient go in as read from the bundle and may
            // be null.
            feature.mayoAction != PatientFeatureConfigHelper.noOpMayoAction -> feature.mayoAction(activity, identity, patient)
            patient == null -> listener.onFailure()
            else -> feature.epicAction.function(activity, identity, patient, listener, feature.epicAction.values)
        }
    }

    /**
     * A portal feature without a patient in the bundle fails through the listener, as one the
     * patient may not open.
     */
    fun launchActivityByPath(activity: Activity, pathId: FeaturePathId, bundle: Bundle, listener: EpicFunctionalityListener) {
        // Screens are looked up first; the whole bundle becomes the new screen's extras, so
        // CURRENT_IDENTITY and CURRENT_PATIENT arrive under the same keys. CONNECTEDDEVICES and
        // YOURDEVICES both land on ConnectedDevicesActivity.
        screens[pathId]?.let { screen ->
            activity.startActivity(Intent(activity, screen).putExtras(bundle))
            // Returning here keeps a screen id from also being tried as a tab or portal feature;
            // because of this order, an id added to more than one map opens only as a screen.
            return
        }
        // Every tab id starts MainNavigationActivity and differs only in the action string:
        // APPOINTMENTS, UPCOMINGAPPOINTMENTS and PASTAPPOINTMENTS all set
        // ACTION_APPOINTMENTS_TAB's value, so all three open the same tab.
        tabs[pathId]?.let { tab ->
            // The running main navigation gets the intent in onNewIntent instead of a second copy
            // starting on top of it.
            val intent = Intent(activity, MainNavigationActivity::class.java)
                .setAction(tab.value)
                .putExtras(bundle)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
            return
        }
        // Portal features take the patient as a typed argument, so it is read from the bundle
        // here; identity is not used on this path.
        portalFeatures[pathId]?.let { launch ->
            val patient = bundle.getParcelable("CURRENT_PATIENT", Patient::class.java)
            if (patient == null) {
                // Without a patient the launch function is never called. For example, CARETEAM
                // with CURRENT_PATIENT set calls launchEpicActivity with
                // WPAPIActivityIdentifier.CareTeam(); with it missing, onFailure fires and nothing
                // starts.
                listener.onFailure()
            } else {
                // The activity serves as the Context, and the same listener goes to the library
                // call, which reports through it whether the patient may open the feature.
                launch(patient, activity, listener)
            }
            return
        }
        // An id listed in no map falls back by its path string, so launchFeature sees the text the
        // id stands for; such an id is routed purely by the patient-home configuration.
        launchFeature(activity, pathId.path, bundle, listener)
    }
}
