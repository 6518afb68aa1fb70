/*
 * Drives a screen where the signed-in user changes their username, holding form input and
 * publishing progress through one view-state LiveData. On creation it shows Loading, fetches one
 * requirements text on the IO dispatcher, and then moves to FormInput. Input callbacks store
 * trimmed values and clear any form error. onSaveUserName validates, then updateUsername calls the
 * identity repository; failures open an error dialog. launchIdentityRefresh signs in with the new
 * name and either refreshes the stored identity or shows a dialog that finishes the screen with
 * result code 31.
 */
package edu.alrizo.alrizo.ui.profile.updateusername

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.analytics.data.CustomMetric
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.KeyValueStringString
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.task.LoginAsyncTask
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.login.AuthHelper
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.AppActivityResult
import edu.alrizo.alrizo.utility.InternalStorage
import edu.alrizo.alrizo.utility.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * currentIdentity, currentPatient, updateTitle, showAppDialog, finishWithResult and the tracking
 * helpers used below are not declared in this class.
 */
class UpdateUsernameViewModel constructor(
    application: Application,
    identity: Identity?,
    patient: Patient?
) : BasePatientViewModel(application, identity, patient) {

    /**
     * Written with value in init and resetFormErrorState, and with postValue elsewhere, so
     * background coroutines can change the state safely.
     */
    private val mutableViewState = MutableLiveData<UpdateUsernameViewState>()

    val viewState: LiveData<UpdateUsernameViewState>
        get() = mutableViewState

    /**
     * Posted at most once per loadData call, and only when the fetch returns at least one entry.
     */
    private val mutableUsernameRequirementsTextUpdated = MutableLiveData<SingleLiveEvent<String>>()

    val usernameRequirementsTextUpdated: LiveData<SingleLiveEvent<String>>
        get() = mutableUsernameRequirementsTextUpdated

    private val mutableCurrentIdentityWasUpdated = MutableLiveData<SingleLiveEvent<Boolean>>()

    val currentIdentityWasUpdated: LiveData<SingleLiveEvent<Boolean>>
        get() = mutableCurrentIdentityWasUpdated

    /**
     * Last form input. The usernames are stored trimmed and the password as typed; validateForm,
     * updateUsername and launchIdentityRefresh read these values.
     */
    var newUsername: String? = null
    var confirmUsername: String? = null
    var confirmPassword: String? = null

    init {
        updateTitle(R.string.fragment_profile_update_username)
        // Set synchronously before the coroutine starts, so observers see Loading before loadData
        // posts FormInput.
        mutableViewState.value = UpdateUsernameViewState.Loading
        launch { loadData(getApplication<Application>()) }
    }

    override suspend fun loadData(application: Application) {
        // awaitAll rethrows if the deferred fails, and then FormInput is never posted. If the
        // fetch returns an empty list, no text is posted, but the form still opens.
        withContext(Dispatchers.IO) {
            listOf(
                async(block = UpdateUsernameViewModelLoadDataDeferredStringListClosure2x1(this@UpdateUsernameViewModel))
            ).awaitAll().let { result ->
                result.getOrNull(0)?.let { usernameRequirements ->
                    usernameRequirements.firstOrNull()?.let {
                        mutableUsernameRequirementsTextUpdated.postValue(
                            SingleLiveEvent(it.value)
                        )
                    }
                }
            }
            // Posted whether or not any requirements text was found.
            mutableViewState.postValue(UpdateUsernameViewState.FormInput)
        }
    }

    /**
     * Pass-through to the application repository, so callers get its result unchanged.
     */
    suspend fun fetchStringValues(keys: List<String>): List<KeyValueStringString> {
        return RepositoryProvider.applicationRepository.stringValues(keys)
    }

    /**
     * Posts UpdatingCompleted before the dialog so progress ends. The button copies newUsername
     * into the current identity object itself and finishes with code 31 rather than RESULT_OK.
     * With no identity, the intent carries no extra.
     */
    internal fun showLoginFailureDialog() {
        mutableViewState.postValue(UpdateUsernameViewState.UpdatingCompleted)
        showAppDialog(
            loginFailureDialog.setPositiveButtonAction {
                val intent = Intent()
                currentIdentity.value?.let {
                    it.username = newUsername
                    intent.putExtra("CURRENT_IDENTITY", it)
                }
                finishWithResult(AppActivityResult(31, intent))
            }
        )
    }

    /**
     * validate the username inputs
     */
    private fun validateForm(): Boolean {
        // Checks run in a fixed order and only the first failure is posted and tracked. For
        // example, new "bob", confirm "bob2" and an empty password report MATCHING_USER_NAMES
        // only. The comparison is case sensitive, so "Bob" and "bob" do not match.
        if (newUsername.isNullOrEmpty()) {
            mutableViewState.postValue(
                UpdateUsernameViewState.FormError(
                    FormErrorType.NEW_USER_NAME,
                    VarArgResourceString(R.string.fragment_update_username_no_username)
                )
            )
            trackFieldValidationError(
                getTrackingString(R.string.screen_name_update_username),
                getTrackingString(R.string.fragment_update_username_no_username)
            )
            return false
        } else if (confirmUsername.isNullOrEmpty()) {
            mutableViewState.postValue(
                UpdateUsernameViewState.FormError(
                    FormErrorType.CONFIRM_USER_NAME,
                    VarArgResourceString(R.string.fragment_update_username_retype_username)
                )
            )
            trackFieldValidationError(
                getTrackingString(R.string.screen_name_update_username),
                getTrackingString(R.string.fragment_update_username_retype_username)
            )
            return false
        } else if (newUsername != confirmUsername) {
            mutableViewState.postValue(
                UpdateUsernameViewState.FormError(
                    FormErrorType.MATCHING_USER_NAMES,
                    VarArgResourceString(R.string.fragment_update_username_usernames_dont_match)
                )
            )
            trackFieldValidationError(
                getTrackingString(R.string.screen_name_update_username),
                getTrackingString(R.string.fragment_update_username_usernames_dont_match)
            )
            return false
        } else if (confirmPassword.isNullOrEmpty()) {
            mutableViewState.postValue(
                UpdateUsernameViewState.FormError(
                    FormErrorType.CONFIRM_PASSWORD,
                    VarArgResourceString(R.string.fragment_update_username_no_password)
                )
            )
            trackFieldValidationError(
                getTrackingString(R.string.screen_name_update_username),
                getTrackingString(R.string.fragment_update_username_no_password)
            )
            return false
        }
        return true
    }

    internal fun launchIdentityRefresh(username: String) {
        launch {
            // A null task result and a result without an identity both take the failure branch.
            val task = LoginAsyncTask(getApplication<Application>(), username)
            val identity = task.run()?.identity
            if (identity == null) {
                // signing in with the new username failed
                InternalStorage().updateExistingUsername(
                    getApplication<Application>(),
                    newUsername,
                    currentIdentity.value?.isPatientUser() ?: false
                )
                showLoginFailureDialog()
            } else {
                // Overwrites the fresh identity's credentials with the form values and carries the
                // previous accounts over before publishing it.
                identity.username = newUsername
                identity.password = confirmPassword
                identity.accounts = currentIdentity.value?.accounts
                this@UpdateUsernameViewModel.onIdentityUpdated(
                    identity,
                    currentPatient.value
                )
                mutableViewState.postValue(UpdateUsernameViewState.UpdatingCompleted)
            }
        }
    }

    /**
     * Display user friendly error responses for the various update error states
     */
    private fun showUpdateError(errorCode: Int = 0, errorMessage: String? = null) {
        // For example, code 400 with the message "taken" formats that message through
        // R.string.replace. Code 409 always shows the not-available text. The default code 0, or
        // any other code, uses the generic error.
        val displayMessage = when (errorCode) {
            400, 401, 406 -> {
                if (errorMessage?.isNotEmpty() == true) {
                    VarArgResourceString(R.string.replace, errorMessage)
                } else {
                    VarArgResourceString(R.string.alert_dialog_update_username_error)
                }
            }
            409 -> {
                VarArgResourceString(R.string.fragment_update_username_not_available)
            }
            else -> VarArgResourceString(
                R.string.alert_dialog_update_username_error
            )
        }
        // The tracking key comes only from the chosen resource id, so a server message shown
        // through R.string.replace is not tracked itself.
        trackTechnicalError(
            getTrackingString(R.string.event_type_errors_technical),
            getTrackingString(displayMessage.stringId)
        )
        showAppDialog(
            AppAlertDialog()
                .setIsCancellable(true)
                .setTitle(
                    R.string.fragment_update_username_update_username_failed_title
                )
                .setMessage(displayMessage)
                .setPositiveButton(R.string.ok)
        )
    }

    /**
     * Reads value, which does not yet reflect a postValue that has not been dispatched; only a
     * FormError state is replaced.
     */
    private fun resetFormErrorState() {
        (mutableViewState.value as? UpdateUsernameViewState.FormError)?.let {
            mutableViewState.postValue(UpdateUsernameViewState.FormInput)
        }
    }

    fun onNewUserNameUpdated(userName: String?) {
        // The predicate strips leading and trailing spaces and control characters. For example, "
        // bob\t" becomes "bob". All-blank input becomes "", which validateForm treats as empty,
        // and null stays null.
        newUsername = userName?.trim { it <= ' ' }
        resetFormErrorState()
    }

    fun onConfirmUserNameUpdated(username: String?) {
        confirmUsername = username?.trim { it <= ' ' }
        resetFormErrorState()
    }

    fun onConfirmPasswordUpdated(password: String?) {
        // Not trimmed, so surrounding spaces count as part of the password.
        confirmPassword = password
        resetFormErrorState()
    }

    suspend fun updateUsername() {
        // Any of the identity values passed below is null when there is no current identity; the
        // old username is sent alongside the new one and the password.
        mutableViewState.postValue(UpdateUsernameViewState.UpdatingUsername)
        when (
            val updateUsernameResponse = RepositoryProvider.identityRepository.updateUsername(
                currentIdentity.value?.accessToken,
                currentIdentity.value?.deviceId,
                currentIdentity.value?.sessionId,
                currentIdentity.value?.userId,
                currentIdentity.value?.username,
                newUsername,
                confirmPassword
            )
            ) {
            is ResponseData.Success -> {
                // On success, the metric is reported first, then a silent token request runs with
                // a closure that holds this view model.
                getApplication<AlriZoApplication>().trackingManager
                    .reportAndTrackMetric(CustomMetric.PATIENT_LOGIN_ATTEMPT)
                AuthHelper.getAccessTokenSilently(
                    getApplication<Application>(),
                    UpdateUsernameViewModelUpdateUsernameClosure2(this@UpdateUsernameViewModel)
                )
            }
            is ResponseData.Failure -> {
                // generic error occurred
                showUpdateError(updateUsernameResponse.errorCode, updateUsernameResponse.errorMessage)
                // Posted after the dialog is requested, so the form leaves UpdatingUsername even
                // on failure.
                mutableViewState.postValue(UpdateUsernameViewState.UpdatingCompleted)
            }
        }
    }

    fun onSaveUserName() {
        // Invalid input never reaches the repository; each valid call launches a separate update.
        if (validateForm()) {
            launch { updateUsername() }
        }
    }

    override fun onIdentityUpdated(identity: Identity?, patient: Patient?) {
        super.onIdentityUpdated(identity, patient)
        // Set with value rather than postValue, after the base class has handled the identity.
        mutableCurrentIdentityWasUpdated.value = SingleLiveEvent(true)
    }

    fun onSuccessfullyCompleted() {
        // Uses the same "CURRENT_IDENTITY" key as the login failure path, so the caller reads the
        // identity the same way for both result codes.
        val intent = Intent()
        currentIdentity.value?.let {
            intent.putExtra("CURRENT_IDENTITY", it)
        }
        finishWithResult(AppActivityResult(Activity.RESULT_OK, intent))
    }

    /**
     * Holds only the dialog getter, so no dialog state is kept between failures.
     */
    companion object {
        /**
         * A new dialog instance is created on each access, and
         * setPositiveButtonAction is applied to it on each failure.
         */
        private val loginFailureDialog get() = AppAlertDialog()
            .setIsCancellable(true)
            .setTitle(R.string.were_sorry)
            .setMessage(R.string.fragment_update_username_login_failure)
            .setPositiveButton(R.string.sign_in)
            .setIsCancellable(false)
    }
}
