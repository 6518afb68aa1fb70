/*
 * Exposes native patient-portal screens to React Native JavaScript through two bridge methods that
 * each take a tile name and, in one case, a parameter map. Each call reads the current patient
 * from the MainNavigationActivity behind the bridge, takes the foreground AppCompatActivity, and
 * routes the name to one EpicLibrary launcher or a deep link. In displayEpicTile, a missing
 * patient or activity shows an access-denied dialog instead. The module also keeps a lazily built
 * listener shared by all launches, plus a video-visit failure counter that picks between two
 * prebuilt alert dialogs.
 */
package edu.alrizo.alrizo.nativeModules

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.internal.StabilityInferred
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.fragment.dialog.DialogFragment
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.utility.EpicLibrary
import epic.mychart.android.library.api.classes.WPAPIDeepLinkManager
import epic.mychart.android.library.api.classes.WPAPIPersonManager
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import epic.mychart.android.library.api.interfaces.IWPPatient
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Every lookup goes through reactContext.currentActivity and is read fresh on each call, so
 * results depend on which activity is in front when a method runs, not when the module was built.
 */
@StabilityInferred(parameters = 0)
class RNEpicModuleManager(internal val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Built on first use and then reused by every launch that takes a listener, so all tiles share
     * one instance; it is given the module itself.
     */
    private val defaultEpicFunctionalityListener by lazy {
        RNEpicModuleManagerDefaultEpicFunctionalityListenerClosure2x1(this)
    }

    /**
     * Counts video-visit URL failures since the last success; 0 selects the first-failure dialog,
     * anything higher selects the second. For example, three failures in a row show first, second,
     * second; one success resets to 0. It is shared across all appointments, not kept per visit.
     */
    private var videoVisitCount = 0

    /**
     * Built once when the module is constructed, with a fixed title and message, and reused for
     * every first failure.
     */
    private val videoVisitFirstTimeFailureDialog = AppAlertDialog(true)
        .setTitle(R.string.fragment_appointment_videourl_fetch_failed_error_title)
        .setMessage(R.string.fragment_appointment_videourl_fetch_failed_error)
        .setPositiveButton(
            R.string.ok,
            RNEpicModuleManagerVideoVisitFirstTimeFailureDialogClosure.instance
        )

    /**
     * No message is set here because it is filled in from the call's parameters on each later
     * failure, together with a negative button.
     */
    private val videoVisitSecondTimeFailureDialog = AppAlertDialog(true)
        .setTitle(R.string.fragment_appointment_videourl_fetch_failed_error_title)
        .setPositiveButton(
            R.string.ok,
        RNEpicModuleManagerVideoVisitSecondTimeFailureDialogClosure.instance
        )

    /**
     * Null when the current activity is missing or is not a MainNavigationActivity; callers treat null as
     * access denied.
     */
    private fun getCurrentPatient(): Patient? {
        return (reactContext.currentActivity as? MainNavigationActivity)?.currentPatient
    }

    /**
     * Tries the foreground activity first, then the application context, and falls back to an
     * empty string when both are null. Dialogs therefore show blank text rather than throwing.
     */
    private fun getStringResource(resourceId: Int): String {
        return reactContext.currentActivity?.getString(resourceId)
            ?: reactContext.applicationContext?.getString(resourceId) ?: ""
    }

    /**
     * Internal rather than private, and run from both bridge paths of displayEpicTile whenever no
     * patient or no activity is available.
     */
    internal fun showEpicAccessDeniedDialog() {
        showDialog(
            title = getStringResource(R.string.were_sorry),
            message = getStringResource(R.string.fragment_native_my_chart_new_access_denied_dialog_message),
            positiveButtonText = getStringResource(R.string.ok),
            dialogFragmentListener = RNEpicModuleManagerShowEpicAccessDeniedDialogClosure(),
            isCancelable = true
        )
    }

    /**
     * Does nothing unless the current activity is an AppCompatActivity, because the fragment needs
     * its supportFragmentManager.
     */
    private fun showDialog(
        title: String?,
        message: String?,
        positiveButtonText: String?,
        dialogFragmentListener: DialogFragment.DialogFragmentListener?,
        isCancelable: Boolean
    ) {
        // Any exception thrown while building or showing the dialog is printed and swallowed, so
        // the JavaScript caller never sees the failure.
        try {
            val activity = (reactContext.currentActivity as? AppCompatActivity)

            activity?.let {
                DialogFragment().apply {
                    setTitleText(title)
                    setMessageText(message)
                    setPositiveButtonText(positiveButtonText)
                    setIsCancelable(isCancelable)
                    setCancelable(isCancelable)
                    // Each call adds a new fragment instance under this tag, so repeated denials
                    // can stack dialogs.
                    show(activity.supportFragmentManager, "fragment_dialog")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns to JavaScript at once with no result; the real work runs in a coroutine on the main
     * dispatcher because it opens activities and dialogs. GlobalScope ties the coroutine to no
     * lifecycle.
     */
    @ReactMethod
    fun displayEpicTile(epicName: String) {
        GlobalScope.launch(Dispatchers.Main) {
            val currentPatient = getCurrentPatient()

            if (currentPatient != null) {
                val activity = (reactContext.currentActivity as? AppCompatActivity)
                // Access is denied when there is no activity or the deep link yields no result
                activity?.let {
                    // Names with no branch fall to else and give Unit. That value is non-null, so
                    // no dialog appears and nothing opens.
                    when (epicName) {
                        "myDocuments" -> {
                            // Every branch passes the same patient, activity and shared listener.
                            // Only the EpicLibrary entry point, or the target given to
                            // launchEpicActivity, differs.
                            EpicLibrary.launchDocumentCenter(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "sharingHub" -> {
                            // launchEpicActivity takes either a WPAPIActivityIdentifier object, as
                            // here, or an epichttp deep-link string, as in the referrals branch.
                            EpicLibrary.launchEpicActivity(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener,
                                WPAPIActivityIdentifier.SharingHub()
                            )
                        }
                        "questionnaires" -> {
                            EpicLibrary.launchQuestionnaires(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "healthReminders" -> {
                            EpicLibrary.launchEpicActivity(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener,
                                WPAPIActivityIdentifier.PreventiveCare()
                            )
                        }
                        "insuranceSummary" -> {
                            EpicLibrary.launchInsuranceSummary(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "communicationPreferences" -> {
                            EpicLibrary.launchCommunicationPreferences(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "linkMyAccounts" -> {
                            EpicLibrary.launchLinkMyAccount(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "healthSummary" -> {
                            EpicLibrary.launchHealthSummary(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "customerService" -> {
                            EpicLibrary.launchComposeCustomerServiceMessage(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "referrals" -> {
                            // String form of the target: the library is given the deep-link URL
                            // instead of an identifier object.
                            EpicLibrary.launchEpicActivity(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener,
                                "epichttp://Referrals"
                            )
                        }
                        "scheduling" -> {
                            EpicLibrary.launchAppointmentScheduling(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "messages" -> {
                            EpicLibrary.launchMessages(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "education" -> {
                            EpicLibrary.launchEducation(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "patientEstimates" -> {
                            EpicLibrary.launchEpicActivity(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener,
                                WPAPIActivityIdentifier.PatientEstimates()
                            )
                        }
                        "covid19TestResultsAndVaccinations" -> {
                            EpicLibrary.launchCovidStatus(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "researchStudies" -> {
                            EpicLibrary.launchEpicActivity(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener,
                                "epichttp://research"
                            )
                        }
                        "financialAssistance" -> {
                            EpicLibrary.launchEpicActivity(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener,
                                WPAPIActivityIdentifier.FinancialAssistance()
                            )
                        }
                        "careTeam" -> {
                            EpicLibrary.launchEpicActivity(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener,
                                WPAPIActivityIdentifier.CareTeam()
                            )
                        }
                        "toDo" -> {
                            EpicLibrary.launchToDo(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "billingSummary" -> {
                            EpicLibrary.launchBilling(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "trackMyHealth" -> {
                            EpicLibrary.launchTrackMyHealth(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "healthReport" -> {
                            EpicLibrary.launchEpicActivity(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener,
                                "epichttp://healthreports"
                            )
                        }
                        "healthTrends" -> {
                            EpicLibrary.launchEpicActivity(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener,
                                "epichttp://app/trends-dashboard"
                            )
                        }
                        "testResults" -> {
                            EpicLibrary.launchTestResults(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "personalInformation" -> {
                            EpicLibrary.launchEpicActivity(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener,
                                "epichttp://personalinformation"
                            )
                        }
                        "growthCharts" -> {
                            EpicLibrary.launchEpicActivity(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener,
                                WPAPIActivityIdentifier.GrowthCharts()
                            )
                        }
                        "immunizations" -> {
                            EpicLibrary.launchImmunization(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "medications" -> {
                            EpicLibrary.launchMedications(
                                currentPatient,
                                activity,
                                defaultEpicFunctionalityListener
                            )
                        }
                        "actionPlan" -> {
                            // The patient is selected explicitly because the next call receives
                            // only the activity and URL, with no patient and no listener.
                            EpicLibrary.setCurrentPatient(currentPatient, activity)
                            WPAPIDeepLinkManager.execute(
                                activity,
                                "epichttp://StandardReport?Report=actionplans"
                            )
                        }
                        else -> Unit
                    }
                } ?: showEpicAccessDeniedDialog()
            } else {
                // No patient means the host is not a MainNavigationActivity or has no current
                // patient.
                showEpicAccessDeniedDialog()
            }

        }
    }

    /**
     * Unlike displayEpicTile, this runs directly on the calling thread with no coroutine. A
     * missing patient or activity, or an unknown name, returns silently with no access-denied
     * dialog.
     */
    @ReactMethod
    fun displayEpicTileWithParams(epicName: String, params: ReadableMap) {
        val currentPatient = getCurrentPatient()

        if (currentPatient != null) {
            val activity = (reactContext.currentActivity as? AppCompatActivity)

            activity?.let {

                when (epicName) {
                    "appointmentArrival" -> {
                        val patient = WPAPIPersonManager.getCurrentPerson() as IWPPatient
                        // Expects UTC timestamps ending in a literal Z. The Z is quoted as text,
                        // not parsed as a zone, so the zone must be set to UTC explicitly.
                        val dateFormat: DateFormat =
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                                timeZone = TimeZone.getTimeZone("UTC")
                            }
                        // Defaults to the current time. An empty or malformed startDateTime makes
                        // parse throw ParseException, which is caught, so the check-in uses the
                        // present moment.
                        var date = Date()
                        try {
                            date = dateFormat.parse(params.getString("startDateTime") ?: "")
                                ?: Date()
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }

                        // csnu is passed as given and may be null; the parsed or fallback date
                        // goes with it.
                        EpicLibrary.showCheckInAlertForAppointment(
                            activity,
                            currentPatient,
                            params.getString("csnu"),
                            date,
                            WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED,
                            defaultEpicFunctionalityListener
                        )
                    }
                    "videoVisit" -> {
                        // The patient is selected before the fetch, matching the actionPlan path.
                        EpicLibrary.setCurrentPatient(currentPatient, activity)
                        // Takes a success callback with the URL string and a trailing failure
                        // callback. Missing IDs are sent as empty strings rather than stopping the
                        // call.
                        EpicLibrary.getVideoUrl(
                            currentPatient,
                            activity,
                            params.getString("videoVisitID") ?: "",
                            params.getString("appointmentId") ?: "",
                            {
                                // Resetting on success means the next failure shows the
                                // first-failure dialog again.
                                videoVisitCount = 0

                                // The activity is read again when the callback runs, so the URL
                                // opens in whatever activity is in front then. If that is not an
                                // AppCompatActivity, nothing opens.
                                val context = (reactContext.currentActivity as? AppCompatActivity)
                                // ACTION_VIEW with the parsed URL lets the system pick the app
                                // that handles it. The outer Intent copies the inner one.
                                context?.startActivity(
                                    Intent(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(it)
                                        )
                                    )
                                )
                            }) {
                            // Checked before the increment below, so the first failure since a
                            // success always sees 0.
                            if (videoVisitCount == 0) {
                                videoVisitFirstTimeFailureDialog.show(activity)
                            } else {
                                // This changes the shared dialog in place. Each failure after the
                                // first overwrites the message and negative button with the
                                // current call's parameters, or an empty message when the key is
                                // absent. The button's closure receives the params and this
                                // module.
                                videoVisitSecondTimeFailureDialog.setMessage(params.getString(
                                    "videoVisitInformationErrorDescription") ?: "")
                                    .setNegativeButton(
                                        R.string.fragment_appointment_contact_support,
                                        RNEpicModuleManagerDisplayEpicTileWithParamsClosure1x1x2x1(params, this)
                                    ).show(activity)
                            }

                            // Increments after the dialog is chosen, so a first failure leaves the
                            // counter at 1 and later failures use the second dialog.
                            videoVisitCount++
                        }

                    }
                    "evisit" -> {
                        EpicLibrary.setCurrentPatient(currentPatient, activity)
                        // The argument order here puts the csnu before the activity, unlike the
                        // other launchers. A missing csnu becomes an empty string.
                        EpicLibrary.launchPreCheckIn(
                            currentPatient,
                            params.getString("csnu") ?: "",
                            activity,
                            defaultEpicFunctionalityListener
                        )
                    }
                }
            }
        }
    }

    /**
     * React Native registers and looks up the module by this name, so JavaScript must use the same
     * string to reach it.
     */
    override fun getName(): String {
        return REACT_CLASS
    }

    companion object {
        /**
         * Changing this value breaks every JavaScript call site that looks the module up by its
         * old name.
         */
        private const val REACT_CLASS = "RNEpicModuleManager"
    }
}
