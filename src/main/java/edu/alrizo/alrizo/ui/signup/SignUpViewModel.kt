/*
 * Backs a sign-up form: it holds the entered name, birth date, email and password, and publishes
 * screen state to the view through read-only LiveData getters over internal or private
 * MutableLiveData. The view reports each field change through the on...Updated handlers, which
 * store the value and clear the current form error only when it belongs to that field.
 * onCreateAccountClicked runs validateForm, and only when every field passes does it launch
 * createAccount, which sends the request and shows a dialog built from the result. loadData
 * separately fetches the password and age hint texts.
 */
package edu.alrizo.alrizo.ui.signup

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.library.utility.DateTime
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.extension.getDeviceId
import edu.alrizo.alrizo.extension.launchCustomTabIntent
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.SignUpBirthDateDialogInfo
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import java.net.HttpURLConnection
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignUpViewModel(application: Application) : BaseViewModel(application) {

    /**
     * birthDate always holds a date, because init gives it a default, so this flag is what tells
     * validateForm that the user actually picked one; only onBirthDateUpdated sets it.
     */
    var isBirthDateEntered: Boolean = false
    var firstName: String? = null
    var lastName: String? = null
    /**
     * Declared without an initializer, so init must assign it before any member reads it.
     */
    var birthDate: Date
    var email: String? = null
    var password: String? = null

    private val isLoadingLiveData = MutableLiveData<Boolean>()
    fun isLoading(): LiveData<Boolean> = isLoadingLiveData

    private val isCreatingAccountLiveData = MutableLiveData<Boolean>()
    fun isCreatingAccount(): LiveData<Boolean> = isCreatingAccountLiveData

    internal val passwordRequirements = MutableLiveData<String>()
    fun getPasswordRequirements(): LiveData<String> = passwordRequirements

    internal val ageRequirements = MutableLiveData<String>()
    fun getAgeRequirements(): LiveData<String> = ageRequirements

    internal val termsOfServiceAndPrivacyPolicy = MutableLiveData<VarArgResourceString>()
    fun getTermsOfServiceAndPrivacyPolicy(): LiveData<VarArgResourceString> = termsOfServiceAndPrivacyPolicy

    internal val datePickerInfo = MutableLiveData<SignUpBirthDateDialogInfo?>()
    fun getDatePickerInfo(): LiveData<SignUpBirthDateDialogInfo?> = datePickerInfo
    /**
     * Seeds the picker from the current birthDate, so a reopened picker starts at the last chosen
     * date, or at the init default before any choice; the fixed 18 is passed through unchanged.
     */
    internal fun setDatePickerShowing(isShowing: Boolean) {
        val mostRecentBirthDate = Calendar.getInstance()
        mostRecentBirthDate.time = birthDate

        // postValue can be called from any thread; observers receive the value later on the main
        // thread, and if several posts come before delivery, only the last one is seen.
        datePickerInfo.postValue(
            SignUpBirthDateDialogInfo(
                mostRecentBirthDate,
                18,
                isShowing
            )
        )
    }

    internal val birthDateString = MutableLiveData<String>()
    fun getBirthDateString(): LiveData<String> = birthDateString

    /**
     * Pairs the field in error with its message; FormError.EMPTY with R.string.empty stands for no
     * error and is what the handlers post to clear one.
     */
    internal val formError = MutableLiveData<Pair<FormError, VarArgResourceString>>()
    fun getFormError(): LiveData<Pair<FormError, VarArgResourceString>> = formError


    internal val loginFailure = MutableLiveData<Boolean>()
    fun getLoginFailure(): LiveData<Boolean> = loginFailure

    internal val accountCreationIsSuccessful = MutableLiveData<Identity>()
    fun getAccountCreationIsSuccessful(): LiveData<Identity> = accountCreationIsSuccessful

    /**
     * The terms text receives both URLs as format arguments. Calendar months are zero-based, so
     * the default birth date set at the end is 12 October 1987.
     */
    init {
        updateTitle(R.string.sign_up_title)
        termsOfServiceAndPrivacyPolicy.postValue(
            VarArgResourceString(
                R.string.sign_up_terms_of_service_and_privacy_policy,
                termsOfServiceUrl,
                privacyPolicyUrl
            )
        )
        // Initial date shown in the birth date picker
        birthDate = Calendar.getInstance().apply { set(1987, 9, 12) }.time
    }

    /**
     * Runs on the IO dispatcher and wraps the fetch in the loading flag. A key the repository does
     * not return leaves its LiveData unset, and a returned null value is posted as an empty
     * string.
     */
    override suspend fun loadData(application: Application) = withContext(Dispatchers.IO) {
        isLoadingLiveData.postValue(true)

        val values = RepositoryProvider.applicationRepository.stringValues(
            listOf(
                "kPasswordRequirements",
                "PATIENTMINORSIGNUPMESSAGE"
            )
        )

        // Entries with keys other than the two requested ones are ignored by the when.
        values.forEach {
            when (it.key) {
                "kPasswordRequirements" -> passwordRequirements.postValue(it.value ?: "")
                "PATIENTMINORSIGNUPMESSAGE" -> ageRequirements.postValue(it.value ?: "")
            }
        }

        isLoadingLiveData.postValue(false)
    }

    /**
     * The non-null assertions require the fields to be set, which validateForm ensures before
     * onCreateAccountClicked launches this; calling it with a null field throws
     * NullPointerException. The creating-account flag is true for the duration of the request.
     */
    suspend fun createAccount() {
        isCreatingAccountLiveData.postValue(true)

        when (val result = RepositoryProvider.identityRepository.createAccount(
            getDeviceId(),
            firstName!!,
            lastName!!,
            birthDate,
            email!!,
            password!!
        )
        ) {
            is ResponseData.Success -> {
                // On success the shared loginFailureDialog is shown; pressing its positive button
                // posts true to loginFailure for the view to act on.
                showAppDialog(loginFailureDialog.setPositiveButtonAction { loginFailure.postValue(true) })
            }

            is ResponseData.Failure -> {
                // Picks the dialog text from the HTTP status. For example, 409 or 410 gives the
                // account-taken message with the email; 400 with the server message "X" shows "X"
                // through R.string.replace; 400 with a null or empty message, and any other code,
                // gives the generic failure message with the email.
                val message = when (result.errorCode) {
                    HttpURLConnection.HTTP_BAD_REQUEST,
                    HttpURLConnection.HTTP_UNAUTHORIZED,
                    HttpURLConnection.HTTP_NOT_ACCEPTABLE -> {
                        // Server text is shown only when it is present and non-empty, otherwise
                        // the generic message is used.
                        if (result.errorMessage != null && result.errorMessage!!.isNotEmpty()) {
                            VarArgResourceString(R.string.replace, result.errorMessage!!)
                        } else {
                            VarArgResourceString(R.string.dialog_sign_up_failed_message, email!!)
                        }
                    }

                    HttpURLConnection.HTTP_CONFLICT,
                    HttpURLConnection.HTTP_GONE -> {
                        VarArgResourceString(
                            R.string.dialog_sign_up_failed_account_already_taken_message,
                            email!!
                        )
                    }

                    else -> VarArgResourceString(R.string.dialog_sign_up_failed_message, email!!)
                }

                showAppDialog(buildFormErrorDialog(message))
            }
        }

        // Reached after either result branch, so the progress state ends whether the request
        // succeeded or failed.
        isCreatingAccountLiveData.postValue(false)
    }

    internal fun onBirthDateUpdated(birthDateInput: Date) {
        isBirthDateEntered = true
        birthDate = birthDateInput
        birthDateString.postValue(DateTime.convertDateToString(birthDateInput, DateTime.dateOfBirthFormatter))

        // formError.value is the last value actually set; a postValue still pending is not visible
        // here yet.
        if (formError.value?.first == FormError.BIRTH_DATE) {
            formError.postValue(Pair(FormError.EMPTY, VarArgResourceString(R.string.empty)))
        }
    }

    /**
     * launch runs createAccount in the view model's own coroutine scope; when validation fails,
     * nothing is sent and validateForm has already posted the error.
     */
    internal fun onCreateAccountClicked() {
        if (validateForm()) {
            launch { createAccount() }
        }
    }

    /**
     * Stores the raw value, null or empty included; emptiness is judged only later by
     * validateForm. The first name, last name and password handlers follow the same pattern.
     */
    internal fun onEmailUpdated(email: String? = null) {
        this.email = email

        if (formError.value?.first == FormError.EMAIL) {
            formError.postValue(Pair(FormError.EMPTY, VarArgResourceString(R.string.empty)))
        }
    }

    internal fun onFirstNameUpdated(firstName: String? = null) {
        this.firstName = firstName

        if (formError.value?.first == FormError.FIRST_NAME) {
            formError.postValue(Pair(FormError.EMPTY, VarArgResourceString(R.string.empty)))
        }
    }

    internal fun onLastNameUpdated(lastName: String? = null) {
        this.lastName = lastName

        if (formError.value?.first == FormError.LAST_NAME) {
            formError.postValue(Pair(FormError.EMPTY, VarArgResourceString(R.string.empty)))
        }
    }

    internal fun onLinkClicked(url: String) {
        launchCustomTabIntent(url)
    }

    /**
     * Used instead of inline links when accessibility is on: a list dialog offers both documents,
     * and the chosen item is matched by its string id to the URL to open.
     */
    internal fun onLinkClickedWithAccessibilityEnabled() {
        showAppDialog(accessibilityPolicyDialog.setItems(
                listOf(
                    VarArgResourceString(R.string.dialog_sign_up_accessibility_policy_terms_of_service_item),
                    VarArgResourceString(R.string.dialog_sign_up_accessibility_policy_privacy_policy_item)
                )
            ) { item ->
                when (item.stringId) {
                    R.string.dialog_sign_up_accessibility_policy_privacy_policy_item -> launchCustomTabIntent(
                        privacyPolicyUrl
                    )

                    R.string.dialog_sign_up_accessibility_policy_terms_of_service_item -> launchCustomTabIntent(
                        termsOfServiceUrl
                    )
                    else -> {}
                }
            }
        )
    }

    internal fun onPasswordUpdated(password: String? = null) {
        this.password = password

        if (formError.value?.first == FormError.PASSWORD) {
            formError.postValue(Pair(FormError.EMPTY, VarArgResourceString(R.string.empty)))
        }
    }

    /**
     * Built fresh for each failure, so each dialog carries its own message, unlike the shared
     * dialogs in the companion.
     */
    private fun buildFormErrorDialog(message: VarArgResourceString): AppAlertDialog {
        return AppAlertDialog(true)
            .setTitle(R.string.dialog_sign_up_failed_title)
            .setMessage(message)
            .setPositiveButton(R.string.ok)
    }

    /**
     * Validates form input
     * @return true if input is valid, else false
     */
    private fun validateForm(): Boolean {
        // Checks the fields in form order and reports only the first one that fails. For example,
        // with both the last name and the email empty, only LAST_NAME is posted. When every check
        // passes, an EMPTY error is posted, which clears any error still shown.
        return when {
            firstName.isNullOrEmpty() -> {
                formError.postValue(
                    Pair(
                        FormError.FIRST_NAME,
                        VarArgResourceString(R.string.sign_up_no_first_name_entered)
                    )
                )
                false
            }

            lastName.isNullOrEmpty() -> {
                formError.postValue(
                    Pair(
                        FormError.LAST_NAME,
                        VarArgResourceString(R.string.sign_up_no_last_name_entered)
                    )
                )
                false
            }

            // Checks the flag rather than birthDate, which is never null.
            !isBirthDateEntered -> {
                formError.postValue(
                    Pair(
                        FormError.BIRTH_DATE,
                        VarArgResourceString(R.string.sign_up_no_birth_date_entered)
                    )
                )
                false
            }

            email.isNullOrEmpty() -> {
                formError.postValue(
                    Pair(
                        FormError.EMAIL,
                        VarArgResourceString(R.string.sign_up_no_email_entered)
                    )
                )
                false
            }

            password.isNullOrEmpty() -> {
                formError.postValue(
                    Pair(
                        FormError.PASSWORD,
                        VarArgResourceString(R.string.sign_up_no_password_entered)
                    )
                )
                false
            }

            else -> {
                formError.postValue(Pair(FormError.EMPTY, VarArgResourceString(R.string.empty)))
                true
            }
        }
    }

    /**
     * Companion values are created once and shared by every SignUpViewModel instance.
     */
    companion object {
        enum class FormError {
            EMPTY,
            FIRST_NAME,
            LAST_NAME,
            BIRTH_DATE,
            EMAIL,
            PASSWORD
        }

        private val termsOfServiceUrl = Urls.WebsiteUrl.get(Urls.WebsiteUrl.TERMS_OF_USE)
        private val privacyPolicyUrl = Urls.WebsiteUrl.get(Urls.WebsiteUrl.PRIVACY_POLICY)

        /**
         * Not cancellable, so the user can leave it only through its sign-in button.
         */
        private val loginFailureDialog = AppAlertDialog(true)
            .setTitle(R.string.were_sorry)
            .setMessage(R.string.sign_up_login_failure)
            .setPositiveButton(R.string.sign_in)
            .setIsCancellable(false)

        /**
         * Has no items of its own; onLinkClickedWithAccessibilityEnabled adds the two document
         * entries and their handler each time it shows the dialog.
         */
        private val accessibilityPolicyDialog = AppAlertDialog(true)
            .setTitle(R.string.dialog_sign_up_accessibility_policy_title)
            .setNegativeButton(R.string.cancel)
    }
}
