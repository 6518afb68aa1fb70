/*
 * Backs the appointment-request screen: it builds the list of cells the view shows, reacts to taps
 * on them, and sends the user on to sign-in, sign-up, self-scheduling, phone calls, an external
 * site or in-app scheduling. loadData fetches the self-scheduling URL once and caches it. It then
 * posts either one error cell or five contact cells plus an FAQ cell to adapterItems, guarded by
 * the loading flag that loadingState mirrors. requestAppointment hands off to EpicLibrary only
 * when a patient, linked accounts and a session are all present, and sets patientTabShown so the
 * view can later call launchPatientTab.
 */
package edu.alrizo.alrizo.ui.request

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.library.utility.DateTime
import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.activity.profile.ShareWithFriendActivity
import edu.alrizo.alrizo.data.model.Address
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.extension.formatted
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.extension.launchCustomTabIntent
import edu.alrizo.alrizo.extension.launchSignIn
import edu.alrizo.alrizo.extension.launchSignUp
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellRequestAppointmentAction
import edu.alrizo.alrizo.ui.model.cell.CellRequestAppointmentContact
import edu.alrizo.alrizo.ui.model.cell.CellRequestAppointmentHeader
import edu.alrizo.alrizo.ui.navigation.MainTabAction
import edu.alrizo.alrizo.ui.request.faqlist.FrequentlyAskedQuestionsListActivity
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.EpicLibrary
import kotlinx.coroutines.launch

/**
 * Gets identity and patient changes from BasePatientViewModel through onIdentityUpdated, and each
 * change triggers a fresh loadData.
 */
class RequestAppointmentViewModel(
        private val application: Application,
        identity: Identity?,
        patient: Patient?
) : BasePatientViewModel(application, identity, patient) {
    /**
     * Filled only by loadData, through postValue, so it can be set from a coroutine off the main
     * thread. It holds either one CellErrorOrEmpty or the six list cells.
     */
    private val adapterItemsData = MutableLiveData<List<Any>>()
    /**
     * Mirrors the loading field for observers; setLoading writes both together.
     */
    private val loadingStateData = MutableLiveData<Boolean>()

    /**
     * Each instance has its own call dialog. showCallDialog changes its message and positive
     * action on each call, so the last call's settings remain.
     */
    private val callAlertDialog = AppAlertDialog(true)
        .setTitle(R.string.alert_dialog_appointment_request_call_title)
        .setNegativeButton(R.string.cancel)

    /**
     * Cached after the first non-empty fetch in loadData. While it is null or empty,
     * requestAppointment can fall through to a dialog that never appears.
     */
    var selfSchedulingUrl: String? = null
    /**
     * True between a successful setLoading() and the closing setLoading(false) in loadData.
     */
    var loading = false
    /**
     * Set just before in-app scheduling starts, and read by the view through showPatientTab.
     * launchPatientTab clears it, so each scheduling hand-off leads to at most one jump to the
     * patient tab.
     */
    var patientTabShown = false

    val adapterItems: LiveData<List<Any>>
        get() = adapterItemsData

    val loadingState: LiveData<Boolean>
        get() = loadingStateData

    /**
     * Runs at construction, so the title and app bar are set before any data is loaded.
     */
    init {
        updateTitle(R.string.fragment_request_appointment_title)
        initAppBar()
    }

    fun onClicked(item: Any) {
        when (item) {
            is CellErrorOrEmpty -> when (item.actionType) {
                // Retry reuses the normal load path, so a tap during an active load is dropped by
                // setLoading.
                CellErrorOrEmpty.Action.RETRY -> launch { loadData(application) }
                else -> {
                }
            }
            is CellRequestAppointmentHeader -> when (item.action) {
                CellRequestAppointmentHeader.HeaderAction.REQUEST_APPOINTMENT -> requestAppointment()
                CellRequestAppointmentHeader.HeaderAction.SIGN_IN -> launchSignIn()
                CellRequestAppointmentHeader.HeaderAction.SIGN_UP -> launchSignUp()
                else -> {
                }
            }
            is CellRequestAppointmentContact -> when (item.action) {
                // Both call actions share one path. A cell whose phoneNumber is null does nothing
                // on tap.
                CellRequestAppointmentContact.ContactAction.CALL_CONTACT_HEADER, CellRequestAppointmentContact.ContactAction.CALL_CONTACT -> {
                    item.phoneNumber?.let { showCallDialog(it) }
                    // The call link is tracked in showCallDialog if the user confirms.
                }
                CellRequestAppointmentContact.ContactAction.LAUNCH_MCHS -> {
                    val url = "https://www.regional-care.example"
                    // The outbound link is tracked before the intent is sent, so it is recorded
                    // even if no app can open it.
                    trackOutboundLink(getTrackingString(R.string.screen_name_patient_request_appointment), url)
                    onNewIntent(AppIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), null, false, true))
                }
                else -> {
                }
            }
            is CellRequestAppointmentAction -> when (item.action) {
                CellRequestAppointmentAction.RequestAction.SHARE -> launchActivityIntent(ShareWithFriendActivity::class.java)
                CellRequestAppointmentAction.RequestAction.FAQ -> {
                    // The event label is the cell's action text, resolved against the application
                    // context and lowercased.
                    trackEvent(
                        getTrackingString(R.string.screen_name_patient_request_appointment),
                        getTrackingString(R.string.faq_engagement),
                        getTrackingString(R.string.faq_followed_link),
                        item.actionText.format(application.applicationContext).lowercase()
                    )
                    launchActivityIntent(FrequentlyAskedQuestionsListActivity::class.java)
                }
            }
        }
    }

    /**
     * The base class updates its state first, so the reload reads the new identity and patient.
     */
    override fun onIdentityUpdated(identity: Identity?, patient: Patient?) {
        super.onIdentityUpdated(identity, patient)
        launch { loadData(application) }
    }

    /**
     * Sends one "CALL" entry built from the current identity. A null sessionId or patientId
     * becomes an empty string, and the other identity fields pass through as null. The address is
     * always an empty Address, and the birth date is formatted with DateTime.dobParsingFormatter.
     */
    suspend fun logAppointmentRequestCallToCrm(phoneNumber: String?) {
        val identity = currentIdentity.value
        RepositoryProvider.appointmentsRepository.logToCRM(
            identity?.accessToken,
            identity?.deviceId,
            identity?.sessionId ?: "",
            identity?.patientId ?: "",
            identity?.lastName,
            identity?.firstName,
            identity?.gender,
            DateTime.convertDateToString(identity?.birthDate, DateTime.dobParsingFormatter),
            identity?.email,
            Address(),
            phoneNumber,
            "CALL"
        )
    }

    // Epic scheduling needs a patient, linked accounts and a session; otherwise sign in or self-schedule.
    fun requestAppointment() {
        // The order matters: the patient is first, so it is the element taken out below.
        val values = arrayOf(currentPatient.value, currentIdentity.value?.accounts, currentIdentity.value?.sessionId)
        if (values.any { it == null }) {
            // A known patientId without full session data means the user has an account but is not
            // signed in. For example, patient null and patientId "123" leads to sign-in, while a
            // null identity leads to the self-scheduling dialog.
            currentIdentity.value?.let {
                if (!it.patientId.isNullOrEmpty()) {
                    launchSignIn()
                    return
                }
            }
            showSelfSchedulingDialog(selfSchedulingUrl)
            return
        }
        // Every value is non-null here, so filterNotNull keeps all three and index 0 is the
        // patient. The array's element type is Any, hence the cast below.
        val patient = values.filterNotNull()[0]
        launchEpicFunction {
            patientTabShown = true
            EpicLibrary.launchAppointmentScheduling(patient as Patient, it, defaultEpicFunctionalityListener)
        }
    }

    private fun showSelfSchedulingDialog(url: String? = selfSchedulingUrl) {
        // With a null or empty url no dialog is shown, so the request silently does nothing until
        // loadData has fetched a value.
        url?.takeIf { it.isNotEmpty() }?.let { showAppDialog(selfSchedulingDialog.setPositiveButtonAction { launchCustomTabIntent(it) }) }
    }

    /**
     * Only a request to start while already loading is refused, returning false. Every other call
     * stores the value, posts it and returns true. For example, a first call with true succeeds, a
     * second call with true returns false, and a call with false always succeeds.
     */
    private fun setLoading(value: Boolean = true): Boolean = if (value && loading) false else {
        loading = value
        loadingStateData.postValue(value)
        true
    }

    override suspend fun loadData(application: Application) {

        // A load requested while another is active returns at once, so only the active load
        // clears the loading state when it finishes.
        if (!setLoading()) return

        if (selfSchedulingUrl.isNullOrEmpty())
            // The fetch happens only while no URL is cached, so later reloads skip the repository.
            selfSchedulingUrl = RepositoryProvider.applicationRepository.stringValue(Urls.ValuesStringKey[Urls.ValuesStringKey.SELF_SCHEDULING])

        when {
            // A null or empty value shows the error cell, and the next load fetches again.
            selfSchedulingUrl.isNullOrEmpty() -> {
                adapterItemsData.postValue(listOf(errorCell))
                trackTechnicalError(
                    getTrackingString(R.string.screen_name_patient_request_appointment),
                    getTrackingString(R.string.fragment_appointment_request_appointment_error_message)
                )
            }
            else -> adapterItemsData.postValue(
                arrayListOf<Any>().apply {
                    // The order here is the order on screen: five contacts, then the FAQ entry.
                    add(arizonaContact)
                    add(floridaContact)
                    add(minnesotaContact)
                    add(childrensCenterContact)
                    add(mchsContact)
                    add(faqAction)
                }
            )
        }

        // Reached on both branches, so the next load or retry can start.
        setLoading(false)
    }

    /**
     * Fills the title's format argument with "#" and the last six characters of the string
     * returned for R.color.colorPrimary.
     */
    fun requestWithoutAccountText(): String = getTrackingStringWithStringParameter(R.string.fragment_patient_home_request_without_account_title, "#${getTrackingString(R.color.colorPrimary).takeLast(6)}")

    /**
     * Reuses callAlertDialog, replacing its message and positive action with this number each
     * time.
     */
    fun showCallDialog(string: VarArgResourceString) {
        showAppDialog(
            callAlertDialog.setMessage(string).setPositiveButton(R.string.alert_dialog_appointment_request_call_positive_text) {
            // Started as a coroutine with this view model and the chosen number when the user
            // confirms the call.
            launch(block = RequestAppointmentViewModelShowCallDialogClosure1x1(this@RequestAppointmentViewModel, string))
            // ACTION_DIAL opens the dialer with the number filled in. The call is tracked only
            // when the number formats to a non-null string.
            Intent(Intent.ACTION_DIAL).apply { data = Uri.parse("tel:${string.formatted(application)}") }.run {
                onNewIntent(AppIntent(this, null, false, true))
                string.formatted(application)?.run { trackCallLink(getTrackingString(R.string.screen_name_patient_request_appointment), this) }
            }
        })
    }

    fun showPatientTab(): Boolean = patientTabShown

    fun launchPatientTab() {
        patientTabShown = false
        (application as AlriZoApplication).run {
            onNewIntent(AppIntent(Intent(this, mainNavigationClass).apply {
                // Clears any activities above an existing main navigation screen, and the action
                // tells it to open the patient tab.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                action = MainTabAction.ACTION_PATIENT_TAB.value
            }))
        }
    }

    fun onSignIn() {
        // Starts scheduling only when a patient is present; this path does not set
        // patientTabShown.
        currentPatient.value?.let { patient -> launchEpicFunction { EpicLibrary.launchAppointmentScheduling(patient, it, defaultEpicFunctionalityListener) } }
    }

    companion object {
        /**
         * Shared by all instances. Its RETRY action is what onClicked turns back into loadData.
         */
        private val errorCell =
            CellErrorOrEmpty(
                VarArgResourceString(R.string.fragment_appointment_request_appointment_error_title),
                VarArgResourceString(R.string.fragment_appointment_request_appointment_error_message),
                R.drawable.layer_list_error_icon_phone_alert,
                VarArgResourceString(R.string.retry),
                CellErrorOrEmpty.Action.RETRY
            )

        /**
         * A companion object, so one dialog is shared by every instance. showSelfSchedulingDialog
         * sets its positive action on each use.
         */
        private val selfSchedulingDialog = AppAlertDialog(true)
                .setTitle(R.string.dialog_request_appointment_self_scheduling_title)
                .setMessage(R.string.dialog_request_appointment_self_scheduling_description)
                .setPositiveButton(R.string.ok)
                .setNegativeButton(R.string.cancel)

        private val arizonaContact =
            CellRequestAppointmentContact(
                VarArgResourceString(R.string.cell_request_appointment_arizona),
                VarArgResourceString(R.string.cell_request_appointment_arizona_subtitle),
                VarArgResourceString(R.string.cell_request_appointment_arizona_number),
                CellRequestAppointmentContact.ContactAction.CALL_CONTACT
            )
        private val floridaContact =
            CellRequestAppointmentContact(
                VarArgResourceString(R.string.cell_request_appointment_florida),
                VarArgResourceString(R.string.cell_request_appointment_florida_subtitle),
                VarArgResourceString(R.string.cell_request_appointment_florida_number),
                CellRequestAppointmentContact.ContactAction.CALL_CONTACT
            )
        private val minnesotaContact =
            CellRequestAppointmentContact(
                VarArgResourceString(R.string.cell_request_appointment_minnesota),
                VarArgResourceString(R.string.cell_request_appointment_minnesota_subtitle),
                VarArgResourceString(R.string.cell_request_appointment_minnesota_number),
                CellRequestAppointmentContact.ContactAction.CALL_CONTACT
            )
        private val childrensCenterContact =
            CellRequestAppointmentContact(
                VarArgResourceString(R.string.cell_request_appointment_childrens_center),
                VarArgResourceString(R.string.cell_request_appointment_childrens_center_subtitle),
                VarArgResourceString(R.string.cell_request_appointment_childrens_center_number),
                CellRequestAppointmentContact.ContactAction.CALL_CONTACT
            )
        /**
         * Has no phone number and uses LAUNCH_MCHS, so a tap opens the external site instead of
         * the dialer.
         */
        private val mchsContact =
            CellRequestAppointmentContact(
                VarArgResourceString(R.string.cell_request_appointment_mchs),
                VarArgResourceString(R.string.cell_request_appointment_mchs_subtitle),
                null,
                CellRequestAppointmentContact.ContactAction.LAUNCH_MCHS
            )
        /**
         * The only CellRequestAppointmentAction that loadData adds to the list.
         */
        private val faqAction =
            CellRequestAppointmentAction(
                VarArgResourceString(R.string.cell_request_appointment_questions_about_appointments_label),
                VarArgResourceString(R.string.frequently_asked_questions),
                R.drawable.ic_alrizo_universal_general_toolbar_icon_questionmark,
                CellRequestAppointmentAction.RequestAction.FAQ
            )
        private val shareAction =
            CellRequestAppointmentAction(
                VarArgResourceString(R.string.cell_request_appointment_footer_know_someone_label),
                VarArgResourceString(R.string.cell_request_appointment_footer_share_with_friend_label),
                R.drawable.alrizo_universal_general_icon_gift,
                CellRequestAppointmentAction.RequestAction.SHARE
            )
    }
}
