/*
 * Drives an update-password screen: it keeps the three password fields the user types, checks
 * them, asks the identity repository to change the password, and reports progress through a
 * view-state LiveData plus SingleLiveEvent-wrapped values. On creation the state is Loading while
 * loadData fetches the password-requirements text on the IO dispatcher, and then it moves to
 * FormInput. onSavePassword runs validateForm, and only if that passes does updatePassword post
 * UpdatingPassword and call the repository. A failure shows an error dialog and posts
 * UpdatingCompleted, while a success hands off to AuthHelper. launchIdentityRefresh logs in again
 * and either stores and announces the refreshed identity or falls back to the login-failure
 * dialog.
 */
package edu.alrizo.alrizo.ui.profile.updatepassword

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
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
import edu.alrizo.alrizo.utility.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdatePasswordViewModel(
    application: Application,
    identity: Identity?,
    patient: Patient?
) : BasePatientViewModel(application, identity, patient) {

    companion object {
        /**
         * Built once in the companion object and shared by every instance, so
         * showLoginFailureDialog sets its positive-button action each time the dialog is shown.
         */
        private val loginFailureDialog = AppAlertDialog(true)
            .setTitle(R.string.were_sorry)
            .setMessage(R.string.fragment_update_password_login_failure)
            .setPositiveButton(R.string.sign_in)
            .setIsCancellable(false)
    }

    private val mutableViewState = MutableLiveData<UpdatePasswordViewState>()
    val viewState: LiveData<UpdatePasswordViewState> = mutableViewState

    private val mutablePasswordRequirementsTextUpdated = MutableLiveData<SingleLiveEvent<String>>()
    val passwordRequirementsTextUpdated: LiveData<SingleLiveEvent<String>> =
        mutablePasswordRequirementsTextUpdated

    private val mutableCurrentIdentityWasUpdated = MutableLiveData<SingleLiveEvent<Boolean>>()
    val currentIdentityWasUpdated: LiveData<SingleLiveEvent<Boolean>> =
        mutableCurrentIdentityWasUpdated

    /**
     * Each holds the trimmed value from its on...Updated callback and stays null until the user
     * types; validateForm treats null and empty alike.
     */
    var currentPassword: String? = null
    var newPassword: String? = null
    var confirmPassword: String? = null

    init {
        updateTitle(R.string.fragment_profile_update_password)
        // Set with value rather than postValue so that Loading is in place before loadData posts
        // its later states.
        mutableViewState.value = UpdatePasswordViewState.Loading

        launch {
            loadData(getApplication())
        }
    }

    /**
     * Posts UpdatingCompleted to leave the updating state. The sign-in button finishes with result
     * code 32 and, when an identity exists, puts it under CURRENT_IDENTITY with the new password.
     */
    internal fun showLoginFailureDialog() {
        mutableViewState.postValue(UpdatePasswordViewState.UpdatingCompleted)
        showAppDialog(loginFailureDialog.setPositiveButtonAction {
            val resultIntent = Intent()
            currentIdentity.value?.let {
                // Explicitly set the password value in the identity
                it.password = newPassword
                resultIntent.putExtra("CURRENT_IDENTITY", it)
            }
            finishWithResult(AppActivityResult(32, resultIntent))
        })
    }

    /**
     * Checks the current, new and confirm fields, then checks that they match, and stops at the
     * first failure. Each failure posts a FormError naming the field and records a
     * validation-tracking event. Example: current "abc", new "x1", confirm "x2" passes the three
     * emptiness checks and fails at MATCHING_PASSWORDS.
     */
    private fun validateForm(): Boolean {
        if (currentPassword.isNullOrEmpty()) {
            mutableViewState.postValue(
                UpdatePasswordViewState.FormError(
                    FormErrorType.CURRENT_PASSWORD,
                    VarArgResourceString(R.string.fragment_update_password_no_current_password)
                )
            )
            trackFieldValidationError(
                getTrackingString(R.string.screen_name_update_password),
                getTrackingString(R.string.fragment_update_password_no_current_password)
            )
            return false
        }

        if (newPassword.isNullOrEmpty()) {
            mutableViewState.postValue(
                UpdatePasswordViewState.FormError(
                    FormErrorType.NEW_PASSWORD,
                    VarArgResourceString(R.string.fragment_update_password_no_new_password)
                )
            )
            trackFieldValidationError(
                getTrackingString(R.string.screen_name_update_password),
                getTrackingString(R.string.fragment_update_password_no_new_password)
            )
            return false
        }

        if (confirmPassword.isNullOrEmpty()) {
            mutableViewState.postValue(
                UpdatePasswordViewState.FormError(
                    FormErrorType.CONFIRM_PASSWORD,
                    VarArgResourceString(R.string.fragment_update_password_no_new_password)
                )
            )
            trackFieldValidationError(
                getTrackingString(R.string.screen_name_update_password),
                getTrackingString(R.string.fragment_update_password_no_new_password)
            )
            return false
        }

        // Both values were already trimmed by their callbacks, so "pass " typed as confirmation
        // equals "pass".
        if (newPassword != confirmPassword) {
            mutableViewState.postValue(
                UpdatePasswordViewState.FormError(
                    FormErrorType.MATCHING_PASSWORDS,
                    VarArgResourceString(R.string.fragment_update_password_passwords_dont_match)
                )
            )
            trackFieldValidationError(
                getTrackingString(R.string.screen_name_update_password),
                getTrackingString(R.string.fragment_update_password_passwords_dont_match)
            )
            return false
        }

        return true
    }

    private suspend fun updatePassword() {
        mutableViewState.postValue(UpdatePasswordViewState.UpdatingPassword)

        // The token, device, session and user ids are each read from currentIdentity and are null
        // if it holds no value.
        val response = RepositoryProvider.identityRepository.updatePassword(
            currentIdentity.value?.accessToken,
            currentIdentity.value?.deviceId,
            currentIdentity.value?.sessionId,
            currentIdentity.value?.userId,
            currentPassword,
            newPassword
        )
        // The success branch posts no view state itself, so the state stays UpdatingPassword when
        // this method returns.
        when (response) {
            is ResponseData.Success -> {
                // Refresh the identity once a fresh access token is available
                AuthHelper.getAccessTokenSilently(getApplication<Application>(), UpdatePasswordViewModelUpdatePasswordClosure2(this@UpdatePasswordViewModel))
            }
            is ResponseData.Failure -> {
                // The dialog is shown first, then UpdatingCompleted is posted so the screen leaves
                // the updating state.
                showUpdateError(response.errorCode, response.errorMessage)
                mutableViewState.postValue(UpdatePasswordViewState.UpdatingCompleted)
            }
        }
    }

    /**
     * Only one async task is started, so awaitAll returns a one-element list whose index 0 holds
     * the pairs for kPasswordRequirements. If the repository returns no pairs, no requirements
     * event is posted, but FormInput still is.
     */
    override suspend fun loadData(application: Application) {
        withContext(Dispatchers.IO) {
            // Start an async Deferred for each task and wait for the results to come back
            val keyValuePairs = listOf(
                async { fetchPasswordKeys(listOf("kPasswordRequirements")) }
            )
                .awaitAll()
            val loginText = keyValuePairs.getOrNull(0)?.firstOrNull()
            loginText?.let {
                mutablePasswordRequirementsTextUpdated.postValue(SingleLiveEvent(it.value))
            }
            mutableViewState.postValue(UpdatePasswordViewState.FormInput)
        }
    }

    fun onConfirmPasswordUpdated(confirmPassword: String?) {
        // The trim predicate c <= ' ' strips spaces and control characters at both ends, so "
        // secret\n" becomes "secret". clearFormError then lets the edit dismiss a visible error.
        this.confirmPassword = confirmPassword?.trim { c -> c <= ' ' }
        clearFormError()
    }

    fun onCurrentPasswordUpdated(currentPassword: String?) {
        this.currentPassword = currentPassword?.trim { c -> c <= ' ' }
        clearFormError()
    }

    fun onNewPasswordUpdated(newPassword: String?) {
        this.newPassword = newPassword?.trim { c -> c <= ' ' }
        clearFormError()
    }

    fun onSavePassword() {
        // Validation runs synchronously on the caller, and the coroutine with the network call
        // starts only when it returns true.
        if (validateForm()) {
            launch {
                updatePassword()
            }
        }
    }

    /**
     * Finishes with RESULT_OK and passes the current identity, if any, under CURRENT_IDENTITY.
     */
    fun onSuccessfullyCompleted() {
        val resultIntent = Intent()
        currentIdentity.value?.let {
            resultIntent.putExtra("CURRENT_IDENTITY", it)
        }
        finishWithResult(AppActivityResult(Activity.RESULT_OK, resultIntent))
    }

    private suspend fun fetchPasswordKeys(keys: List<String>): List<KeyValueStringString> {
        return RepositoryProvider.applicationRepository.stringValues(keys)
    }

    /**
     * Runs a LoginAsyncTask for the username. Either a null task result or a null identity leads
     * to the login-failure dialog.
     */
    internal fun launchIdentityRefresh(username: String) {
        launch {
            val loginAsyncTask = LoginAsyncTask(getApplication<Application>(), username).run()
            val identity = loginAsyncTask?.identity
            if (identity == null) {
                showLoginFailureDialog()
            } else {
                // Explicitly set the password value in the identity
                identity.password = newPassword
                // Copies the accounts from the current identity onto the freshly logged-in one
                // before onIdentityUpdated stores it with the current patient.
                identity.accounts = currentIdentity.value?.accounts
                onIdentityUpdated(identity, currentPatient.value)

                // UpdatingCompleted is posted before the identity event is emitted.
                mutableViewState.postValue(UpdatePasswordViewState.UpdatingCompleted)
                notifyIdentityUpdated()
            }
        }
    }

    internal fun notifyIdentityUpdated() {
        // Emit a one-time event telling observers the current identity changed
        mutableCurrentIdentityWasUpdated.postValue(SingleLiveEvent(true))
    }

    private fun showUpdateError(errorCode: Int = 0, errorMessage: String? = null) {
        // The same resource id serves as the tracking label for the technical error and as the
        // dialog message, so errorCode and errorMessage do not change what is shown.
        val vararg = VarArgResourceString(R.string.alert_dialog_update_password_error)
        trackTechnicalError(
            getTrackingString(R.string.event_type_errors_technical),
            getTrackingString(vararg.stringId)
        )
        showAppDialog(
            AppAlertDialog(true)
                .setTitle(R.string.fragment_update_password_update_password_failed_title)
                .setMessage(vararg)
                .setPositiveButton(R.string.ok)
        )
    }

    private fun clearFormError() {
        // Only a FormError is replaced, so edits made during Loading or UpdatingPassword leave the
        // state unchanged.
        if (mutableViewState.value is UpdatePasswordViewState.FormError) {
            mutableViewState.postValue(UpdatePasswordViewState.FormInput)
        }
    }
}
