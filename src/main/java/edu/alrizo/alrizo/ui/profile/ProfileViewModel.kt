/*
 * Builds and drives the profile screen for a patient app: it turns the current identity into a
 * list of header and action cells, reacts to clicks on those cells, and fetches privacy
 * preferences from the settings repository. Data flows from `currentIdentity` through `loadData`,
 * which posts the cell list to `adapterItems` for the view to render, while `onClicked` maps each
 * cell type to navigation, sign-in or sign-out. Privacy data is loaded once at construction and
 * again after each identity update, guarded by a running flag so the two launches do not overlap.
 * Results reach the view only through LiveData, with one-shot events wrapped in `SingleLiveEvent`.
 */
package edu.alrizo.alrizo.ui.profile

import android.app.Application
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.alrizo.patient.R

import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.activity.profile.GetHelpActivity
import edu.alrizo.alrizo.activity.profile.SendFeedbackActivity
import edu.alrizo.alrizo.activity.profile.SettingsActivity
import edu.alrizo.alrizo.activity.profile.ShareWithFriendActivity
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.PreferenceUserResponse
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.extension.launchSignIn
import edu.alrizo.alrizo.extension.launchSignUp
import edu.alrizo.alrizo.extension.thisDeviceLanguage
import edu.alrizo.alrizo.model.ExistingUser
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellProfileAction
import edu.alrizo.alrizo.ui.model.cell.CellProfileAuthorizedHeader
import edu.alrizo.alrizo.ui.model.cell.CellProfileHeader
import edu.alrizo.alrizo.ui.model.cell.CellProfileMVP
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.PrivacyHelper
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.UserPreferences
import edu.alrizo.alrizo.utility.featureflags.FlagHelper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ProfileViewModel(
    application: Application, identity: Identity?, organization: Patient?, val existingUser: ExistingUser?, val isLegacy: Boolean = true
) : BasePatientViewModel(application, identity, organization) {

    /**
     * Holds a mixed list of cell objects (headers, actions or one MVP cell), so observers must
     * dispatch on each item's type.
     */
    private val _adapterItems = MutableLiveData<List<Any>>()
    val adapterItems: LiveData<List<Any>> get() = _adapterItems

    private val _loadingState = MutableLiveData<Boolean>()
    val loadingState: LiveData<Boolean> get() = _loadingState

    /**
     * Wrapped in `SingleLiveEvent` so an observer reacts to a sign-out only once and not again on
     * re-subscription.
     */
    private val _currentIdentityWasUpdated = MutableLiveData<SingleLiveEvent<Boolean>>()
    val currentIdentityWasUpdated: LiveData<SingleLiveEvent<Boolean>> get() = _currentIdentityWasUpdated

    /**
     * Posted only in legacy mode, when the server's analytics switch is neither ON nor OFF, so the
     * view can ask the user for consent.
     */
    private val _promptForPrivacy = MutableLiveData<SingleLiveEvent<PreferenceUserResponse>>()
    val promptForPrivacy: LiveData<SingleLiveEvent<PreferenceUserResponse>> get() = _promptForPrivacy

    /**
     * Each instance has its own sign-out dialog, so its positive action captures only this view
     * model and is released with it.
     */
    private val lockDialog = AppAlertDialog(true)
        .setTitle(R.string.fragment_patient_home_lock_dialog_title)
        .setMessage(R.string.fragment_patient_home_lock_dialog_message)
        .setPositiveButton(R.string.cont)
        .setNegativeButton(R.string.cancel)

    /**
     * Backs `setLoading`, which refuses to start a second load while this is true.
     */
    private var loading = false
    private var privacyCheckRunning = false
    /**
     * User id whose preferences were last fetched successfully; `loadPrivacyData` skips the
     * per-user request while this still matches the current identity.
     */
    var lastUserId: String? = null

    init {
        updateTitle(R.string.activity_profile)
        // Runs the privacy check right away; the cell list is filled by `loadData`, which is
        // launched from identity updates, sign-in or retry.
        launch { loadPrivacyData() }
    }

    private fun showSignOutDialog() {
        // The positive action is set again on every show.
        lockDialog.setPositiveButtonAction {
            // A GlobalScope coroutine is not tied to this view model, so it keeps running after
            // the screen closes.
            GlobalScope.launch(block = ProfileViewModelShowEndSessionDialogClosure1x1(this))
            // Clearing both the session id and the accounts on the shared identity makes
            // `isSignedOut` true, so the next `loadData` shows the signed-out header and four
            // actions.
            val iden = currentIdentity.value
            iden?.sessionId = null // End current session
            iden?.accounts = null
            _currentIdentityWasUpdated.postValue(SingleLiveEvent(true))
        }
        showAppDialog(lockDialog)
    }

    /**
     * Concatenates the header cell with the action cells; a signed-out user gets 1 + 4 = 5 items
     * and a signed-in user gets 1 + 5 = 6, the extra one being sign out.
     */
    override suspend fun loadData(application: Application) {
        setLoading(true)

        val identity = currentIdentity.value
        val header = buildHeader(identity)
        val actions = selectActions(identity)
        val newData = header + actions

        // In non-legacy mode the built list is ignored and a single login cell is posted instead.
        if (!isLegacy) {
            _adapterItems.postValue(listOf(
                CellProfileMVP(
                    CellProfileMVP.ProfileAction.LOGIN,
                    "Version 14.0",
                    "Build 20250930"
                )
            ))
        } else {
            _adapterItems.postValue(newData)
        }
        setLoading(false)
    }

    /**
     * Dispatches on the concrete cell type; any type or action not matched below is ignored.
     */
    fun onClicked(item: Any) {
        if (item is CellErrorOrEmpty) {
            if (item.actionType == CellErrorOrEmpty.Action.RETRY) {
                launch { loadData(getApplication<Application>()) }
                return
            }
        } else if (item is CellProfileAction) {
            // Each action except sign out resolves to an activity class; sign out returns inside
            // the `when`, so no activity is launched for it.
            launchActivityIntent(
                when (item.action) {
                    CellProfileAction.ProfileAction.SHARE -> ShareWithFriendActivity::class.java
                    CellProfileAction.ProfileAction.SETTINGS -> SettingsActivity::class.java
                    CellProfileAction.ProfileAction.FEEDBACK -> SendFeedbackActivity::class.java
                    CellProfileAction.ProfileAction.HELP -> GetHelpActivity::class.java
                    CellProfileAction.ProfileAction.SIGN_OUT -> {
                        showSignOutDialog()
                        return
                    }
                }
            )
            return
        } else if (item is CellProfileHeader.HeaderButton) {
            if (item.action == CellProfileHeader.HeaderButton.HeaderButtonAction.SIGN_UP) {
                launchSignUp()
                return
            } else if (item.action == CellProfileHeader.HeaderButton.HeaderButtonAction.SIGN_IN) {
                launchSignIn()
                return
            }
        } else if (item is CellProfileAuthorizedHeader) {
            // Tapping the signed-in header does nothing here.
            return
        } else if (item is CellProfileMVP) {
            when (item.action) {
                CellProfileMVP.ProfileAction.LOGIN -> {
                    launchSignIn()
                    return
                }

                CellProfileMVP.ProfileAction.NEW_ACCOUNT -> {
                    // Compared with `true` so only an explicit true result chooses the first
                    // registration address; otherwise the second one is opened.
                    if (FlagHelper.isUsingNewAccountCreation(false) == true) {
                        onNewIntent(AppIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://services.example/registration/?applicationId=YOUR_APPLICATION_ID")), null, false, true))
                    } else {
                        onNewIntent(AppIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://signup.example/?applicationId=YOUR_APPLICATION_ID")), null, false, true))
                    }
                    return
                }
            }
        }
    }

    override fun onIdentityUpdated(identity: Identity?, patient: Patient?) {
        super.onIdentityUpdated(identity, patient)
        // Runs both loads in one coroutine so the list is rebuilt before the privacy preferences
        // are fetched for the new identity.
        launch {
            loadData(getApplication<Application>())
            loadPrivacyData()
        }
    }

    fun onSignIn() {
        launch { loadData(getApplication<Application>()) }
    }

    /**
     * A null identity counts as signed out, so it gets `mainActions`.
     */
    private fun selectActions(identity: Identity?): List<Any> = if (!identity.isSignedOut()) authorizedActions else mainActions
    private fun getDeviceLanguage() = thisDeviceLanguage() ?: ""
    private fun getPrivacyTimestamp(): String {
        val privacyTimestamp: Long? = UserPreferences(getApplication<Application>()).privacyDataTimestamp
        // English locale keeps digits and separators ASCII whatever the device language; for a
        // stored value of 0 the result is "1970-01-01 00:00:00Z".
        val xmlDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.ENGLISH)
        xmlDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return xmlDateFormat.format(Date(privacyTimestamp!!))
    }

    // region Adapter Config

    companion object {
        /**
         * Shared cells are built once per process and reused by every instance;
         * `authorizedActions` is `mainActions` with sign out appended last.
         */
        val unauthorizedHeader = CellProfileHeader(
            VarArgResourceString(R.string.fragment_profile_buttons_header),
            VarArgResourceString(R.string.fragment_profile_buttons_main_text),
            listOf(
                CellProfileHeader.HeaderButton(
                    VarArgResourceString(R.string.fragment_profile_sign_up), CellProfileHeader.HeaderButton.HeaderButtonAction.SIGN_UP, R.color.colorPrimary
                ),
                CellProfileHeader.HeaderButton(
                    VarArgResourceString(R.string.fragment_profile_sign_in), CellProfileHeader.HeaderButton.HeaderButtonAction.SIGN_IN, R.color.colorPrimary
                )
            )
        )

        val shareAction = CellProfileAction(
            VarArgResourceString(R.string.fragment_request_appointment_share_with_friend), CellProfileAction.ProfileAction.SHARE, R.drawable.alrizo_universal_general_icon_gift
        )

        val settingsAction = CellProfileAction(
            VarArgResourceString(R.string.fragment_profile_settings), CellProfileAction.ProfileAction.SETTINGS, R.drawable.alrizo_universal_profile_icon_settings
        )

        val feedbackAction = CellProfileAction(
            VarArgResourceString(R.string.fragment_profile_send_us_feedback), CellProfileAction.ProfileAction.FEEDBACK, R.drawable.alrizo_universal_profile_icon_feedback_letter
        )

        val helpAction = CellProfileAction(
            VarArgResourceString(R.string.fragment_profile_contact_us), CellProfileAction.ProfileAction.HELP, R.drawable.alrizo_universal_general_icon_question
        )

        val signoutAction = CellProfileAction(
            VarArgResourceString(R.string.fragment_profile_sign_out), CellProfileAction.ProfileAction.SIGN_OUT, R.drawable.alrizo_universal_general_icon_locked, R.color.colorRedAccent, false
        )

        val mainActions = listOf(shareAction, settingsAction, feedbackAction, helpAction)
        val authorizedActions = mainActions + listOf(signoutAction)
    }

    private fun buildHeader(identity: Identity?): List<Any> {
        // Shows the personalised header only when an identity exists and still has a session id or
        // accounts; otherwise the shared sign-up / sign-in header is used.
        val header = if (identity != null && !identity.isSignedOut()) {
            CellProfileAuthorizedHeader(
                VarArgResourceString(R.string.fragment_profile_logged_in_user_view_edit_profile),
                identity.firstName ?: "",
                identity.initials ?: "",
                String.format("%s?applicationId=%s&sessionId=%s&photoId=%s", Urls.McAppUrl.get(Urls.McAppUrl.GET_PHOTO), "YOUR_APP_ID", identity.sessionId, ""),
                identity.photoVersion,
                CellProfileAuthorizedHeader.ProfileHeaderAction.VIEW_EDIT
            )
        } else unauthorizedHeader

        return listOf<Any>(header)
    }

    /**
     * True when both fields are null; a null receiver makes both safe calls yield null, so it also
     * returns true.
     */
    private fun Identity?.isSignedOut(): Boolean = this?.accounts == null && this?.sessionId == null
    // endregion

    private suspend fun loadPrivacyData() {
        // Stops a second run while one is in flight, since `init` and `onIdentityUpdated` can both
        // launch this.
        if (privacyCheckRunning) return
        privacyCheckRunning = true
        // Without an identity, preferences are fetched by device language, and only until privacy
        // has been verified on this device.
        if (currentIdentity.value == null && !UserPreferences(getApplication<Application>()).hasPrivacyBeenVerified()) {
            val deviceLanguate = getDeviceLanguage()
            val response = RepositoryProvider.settingsRepository.getPreferenceDeviceLanguage(deviceLanguate)
            if (response is ResponseData.Success) applyPreferences(response.value as PreferenceUserResponse)
            privacyCheckRunning = false
            return
        } else if (currentIdentity.value != null && lastUserId != currentIdentity.value?.userId) {
            currentIdentity.value?.let { identity: Identity ->
                val timeStamp: String? = if (existingUser == null) getPrivacyTimestamp() else null
                val privacyConsent: Boolean? = if (existingUser == null) UserPreferences(getApplication<Application>()).hasPrivacyConsent() else null
                val response = RepositoryProvider.settingsRepository.getPreferenceUserId(
                    identity.accessToken,
                    identity.deviceId,
                    identity.sessionId,
                    identity.userId,
                    getDeviceLanguage(),
                    timeStamp,
                    privacyConsent
                )
                if (response is ResponseData.Success) {
                    // Recorded only on success, so a failed request is retried on the next
                    // identity update.
                    lastUserId = currentIdentity.value?.userId
                    applyPreferences(response.value as PreferenceUserResponse)
                }
            } ?: return
            privacyCheckRunning = false
            return
        } else {
            privacyCheckRunning = false
            return
        }
    }

    /**
     * Writes the server's preferences into local storage; title and text overwrite stored values
     * only when present, while the settings switch falls back to false.
     */
    private fun applyPreferences(response: PreferenceUserResponse) {
        UserPreferences(getApplication<Application>()).apply {
            showPrivacySettings = response.showSettingSwitch ?: false
            response.consentDialogTitle?.let { prefPrivacyDialogTitle = it }
            response.consentDialogText?.let { prefPrivacyDialogText = it }
            if (isLegacy) {
                // An explicit ON or OFF is stored as local consent directly; any other value,
                // including null, asks the view to prompt the user.
                if (response.analyticEnum == PreferenceUserResponse.Switch.ON || response.analyticEnum == PreferenceUserResponse.Switch.OFF) {
                    PrivacyHelper.setLocalPrivacyConsent(getApplication<Application>(), response.analyticEnum == PreferenceUserResponse.Switch.ON)
                } else {
                    _promptForPrivacy.postValue(SingleLiveEvent(response))
                }
            }
        }
    }

    /**
     * Returns false and changes nothing when asked to start while a load is already running;
     * stopping is always accepted. For example, `setLoading(true)` twice in a row returns true,
     * then false, and `setLoading(false)` then returns true.
     */
    fun setLoading(isLoading: Boolean = true): Boolean {
        if (isLoading && loading) {
            return false;
        }
        loading = isLoading
        _loadingState.postValue(loading)
        return true
    }
}
