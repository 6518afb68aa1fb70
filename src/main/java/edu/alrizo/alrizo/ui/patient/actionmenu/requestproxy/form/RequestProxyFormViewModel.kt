/*
 * Holds the state for a form in which the signed-in user asks for proxy access to another patient
 * by entering that patient's number, names, birth date, legal sex and relationship. The screen
 * starts in Loading while loadData fetches two URLs in parallel. It moves to FormInput only when
 * both are present, and to Error otherwise. Field callbacks store raw values in private vars and
 * push FormInput again. On submit, validateForm checks the fields in a fixed order, then the
 * repository call's message type picks the final state: an in-review screen, an error, or a silent
 * token refresh that leads to refreshIdentity and a broadcast of the new identity.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.form

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alrizo.patient.R
import edu.alrizo.library.utility.DateTime
import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.analytics.data.CustomMetric
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.KeyValueStringString
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.extension.launchCustomTabIntent
import edu.alrizo.alrizo.task.LoginAsyncTask
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.login.AuthHelper
import edu.alrizo.alrizo.ui.model.SignUpBirthDateDialogInfo
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.picker.RequestProxyPickerActivity
import edu.alrizo.alrizo.utility.AppActivityResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RequestProxyFormViewModel(application: Application, mobileAppsIdentity: Identity?, mobileAppsPatient: Patient?) : BasePatientViewModel(application, mobileAppsIdentity, mobileAppsPatient) {
    /**
     * Each private MutableLiveData is exposed as a read-only LiveData, so only this class can
     * change screen state.
     */
    private val _datePickerInfo = MutableLiveData<SignUpBirthDateDialogInfo>()
    val datePickerInfo: LiveData<SignUpBirthDateDialogInfo> get() = _datePickerInfo
    private var _viewState = MutableLiveData<RequestProxyFormViewState>()
    val viewState: LiveData<RequestProxyFormViewState> get() = _viewState
    private var _errorCell = MutableLiveData<CellErrorOrEmpty>()
    val errorCell: LiveData<CellErrorOrEmpty> get() = _errorCell
    private val _birthDateString = MutableLiveData<String>()
    val birthDateString: LiveData<String> get() = _birthDateString
    private val _legalSexString = MutableLiveData<String>()
    val legalSexString: LiveData<String> get() = _legalSexString
    private val _relationshipString = MutableLiveData<String>()
    val relationshipString: LiveData<String> get() = _relationshipString
    /**
     * Both URLs stay null until loadData finishes. The click handlers below skip the launch while
     * they are null.
     */
    private var alriZoNumberExamplesUrl: String? = null
    private var contactOnlineServicesUrl: String? = null
    /**
     * These form fields are plain vars and not LiveData. The view only learns of a change through
     * the FormInput post that follows each update.
     */
    private var firstName: String? = null
    private var lastName: String? = null
    private var alriZoNumber: String? = null
    private var legalSex: String? = null
    private var relationship: KeyValueStringString? = null
    /**
     * Starts at the fixed init date and is sent on submit. Only isBirthDateSet shows whether the
     * user actually picked it.
     */
    private var birthDate: Date
    private var isBirthDateSet = false

    /**
     * Runs both lookups on the IO dispatcher and waits for both; if either async block throws,
     * awaitAll rethrows and no state is posted here.
     */
    override suspend fun loadData(application: Application): Unit = withContext(Dispatchers.IO) {
        val deferred1 = async(block = RequestProxyFormViewModelLoadDataDeferredLinkListClosure2x1(this@RequestProxyFormViewModel))
        val deferred2 = async(block = RequestProxyFormViewModelLoadDataDeferredLinkListClosure2x2(this@RequestProxyFormViewModel))
        val values = listOf(deferred1, deferred2).awaitAll()
        alriZoNumberExamplesUrl = values.getOrNull(0)
        contactOnlineServicesUrl = values.getOrNull(1)
        // Both URLs are required. One missing value is enough to show Error and report a technical
        // error under the request-access screen name.
        when {
            contactOnlineServicesUrl != null && alriZoNumberExamplesUrl != null -> _viewState.postValue(RequestProxyFormViewState.FormInput)
            else -> {
                _viewState.postValue(RequestProxyFormViewState.Error)
                trackTechnicalError(getTrackingString(R.string.screen_name_patient_request_access_form), RequestProxyFormViewState.Error.toString())
            }
        }
    }

    /**
     * Translates the enum key through Urls.ValuesStringKey.get before asking the application
     * repository; the result may be null.
     */
    suspend fun fetchUrlValue(key: Urls.ValuesStringKey): String? =
            RepositoryProvider.applicationRepository.stringValue(Urls.ValuesStringKey.get(key))

    /**
     * Posts Loading first, so the view leaves any Error state before the fetch starts in a new
     * coroutine.
     */
    internal fun reloadData() {
        _viewState.postValue(RequestProxyFormViewState.Loading)
        launch {
            loadData(getApplication<Application>())
        }
    }

    /**
     * Copies birthDate into a fresh Calendar each time. Until a date is chosen, the dialog opens
     * on the init date.
     */
    internal fun setDatePickerShowing(showing: Boolean) {
        val calendar = Calendar.getInstance()
        calendar.time = birthDate
        _datePickerInfo.postValue(SignUpBirthDateDialogInfo(calendar, 18, showing))
    }

    /**
     * A null selection is kept as null, but the view is shown an empty string.
     */
    internal fun onLegalSexUpdated(legalSex: String?) {
        this.legalSex = legalSex
        _legalSexString.postValue(legalSex ?: "")
        _viewState.postValue(RequestProxyFormViewState.FormInput)
    }

    /**
     * Nothing is launched when validation fails; validateForm has already posted the matching
     * FormError. The non-null assertions rely on the fields that validateForm checks.
     */
    internal fun onSubmitRequest() {
        if (validateForm()) {
            launch {
                _viewState.postValue(RequestProxyFormViewState.SubmittingRequest)
                val response = RepositoryProvider.identityRepository
                        .requestProxy(currentIdentity.value?.accessToken, currentIdentity.value?.deviceId,
                                currentIdentity.value?.sessionId, currentIdentity.value?.password,
                                alriZoNumber!!, birthDate, firstName!!, lastName!!, legalSex!!, relationship!!.value!!, relationship!!.key!!)

                // messageType is upper-cased with Locale.ENGLISH, so "approved" or "Info" also
                // match. A null messageType falls to the else branch and gives ProxyRequestError.
                when (response) {
                    is ResponseData.Success -> when (response.value.messageType?.uppercase(Locale.ENGLISH)) {
                        "APPROVED" -> {
                            // On approval, a login-attempt metric is recorded, then a token is
                            // fetched silently with a callback object holding this view model and
                            // the response.
                            getApplication<AlriZoApplication>().trackingManager.reportAndTrackMetric(CustomMetric.PATIENT_LOGIN_ATTEMPT)
                            AuthHelper.getAccessTokenSilently(getApplication<Application>(), RequestProxyFormViewModelOnSubmitRequestClosure1x1(this@RequestProxyFormViewModel, response))
                        }
                        "INFO" -> _viewState.postValue(RequestProxyFormViewState.ProxyRequestInReview(
                                R.drawable.alrizo_universal_general_icon_info, R.color.colorPrimary,
                                VarArgResourceString(R.string.request_proxy_form_completion_information_title), response.value.errorMessage ?: ""))
                        else -> _viewState.postValue(RequestProxyFormViewState.ProxyRequestError(R.drawable.ic_alrizo_universal_general_icon_cancel,
                                R.color.colorRedAccent, VarArgResourceString(R.string.request_proxy_form_completion_failed_title),
                                VarArgResourceString(R.string.request_proxy_form_completion_failed_subtitle),
                                response.value.errorMessage.takeUnless { it.isNullOrEmpty() }))
                    }

                    is ResponseData.Failure -> _viewState.postValue(RequestProxyFormViewState.ProxyRequestError(R.drawable.ic_alrizo_universal_general_icon_cancel,
                            R.color.colorRedAccent, VarArgResourceString(R.string.request_proxy_form_completion_failed_title),
                            VarArgResourceString(R.string.request_proxy_form_completion_failed_subtitle),
                            response.errorMessage.takeUnless { it.isNullOrEmpty() }))
                }
            }
        }
    }

    /**
     * The login task runs inside a coroutine. A null result, or a result with no identity, ends in
     * the failure dialog instead of a state change.
     */
    fun refreshIdentity(accessToken: String, dob: String = "") {
        launch {
            val loginRequest = LoginAsyncTask(getApplication<Application>(), accessToken).run()
            val userIdentity: Identity? = loginRequest?.identity

            // For the success path, the order is: update the identity, broadcast it, then post the
            // auto-approved state carrying dob (empty by default).
            if (userIdentity == null) {
                showLoginFailureDialog()
            } else {
                onIdentityUpdated(userIdentity, currentPatient.value)
                broadcastIdentityUpdate()

                _viewState.postValue(
                    RequestProxyFormViewState.ProxyRequestAutoApproved(
                        R.drawable.alrizo_universal_general_button_checkbox_checked,
                        R.color.colorGreenAccent,
                        VarArgResourceString(R.string.request_proxy_form_completion_success_title),
                        dob
                    )
                )
            }
        }
    }

    /**
     * Does nothing if loadData never delivered the URL.
     */
    internal fun onContactOnlineServicesClicked() {
        contactOnlineServicesUrl?.let { launchCustomTabIntent(it) }
    }

    /**
     * Builds a new dialog each time. Pressing its positive button finishes the screen with result
     * code 30.
     */
    fun showLoginFailureDialog() {
        showAppDialog(loginFailureDialog().setPositiveButtonAction {
            finishWithResult(AppActivityResult(30))
        })
    }

    /**
     * Sends the local broadcast "identityUpdated". Each extra is added only when its LiveData
     * holds a value, so receivers must handle either one being missing.
     */
    private fun broadcastIdentityUpdate() {
        val intent = Intent("identityUpdated").apply {
            currentIdentity.value?.let { putExtra("CURRENT_IDENTITY", it) }
            currentPatient.value?.let { putExtra("CURRENT_PATIENT", it) }
        }

        LocalBroadcastManager.getInstance(getApplication<Application>()).sendBroadcast(intent)
    }

    /**
     * Same null guard as the online-services link.
     */
    internal fun onAlriZoNumberExamplesClicked() {
        alriZoNumberExamplesUrl?.let { launchCustomTabIntent(it) }
    }

    /**
     * Name updates store the text as given, including null or empty. Rejecting those is left to
     * validateForm.
     */
    internal fun onFirstNameUpdated(firstName: String?) {
        this.firstName = firstName
        _viewState.postValue(RequestProxyFormViewState.FormInput)
    }

    internal fun onLastNameUpdated(lastName: String?) {
        this.lastName = lastName
        _viewState.postValue(RequestProxyFormViewState.FormInput)
    }

    internal fun onAlriZoNumberUpdated(alriZoNumber: String?) {
        this.alriZoNumber = alriZoNumber
        _viewState.postValue(RequestProxyFormViewState.FormInput)
    }

    /**
     * Legal sex and relationship are chosen in RequestProxyPickerActivity rather than typed.
     */
    internal fun onLegalSexClicked() {
        launchLegalSexPicker()
    }

    internal fun onRelationshipClicked() {
        launchRelationshipPicker()
    }

    /**
     * The display string is the relationship's key. Submit sends both value and key.
     */
    internal fun onRelationshipUpdated(relationship: KeyValueStringString?) {
        this.relationship = relationship
        _relationshipString.postValue(relationship?.key ?: "")
        _viewState.postValue(RequestProxyFormViewState.FormInput)
    }

    /**
     * Records that the user picked a date; validateForm checks only this flag, not the date
     * itself.
     */
    internal fun onBirthDateUpdated(birthDateInput: Date) {
        isBirthDateSet = true
        birthDate = birthDateInput
        _birthDateString.postValue(DateTime.convertDateToString(birthDateInput, DateTime.dateOfBirthFormatter))
        _viewState.postValue(RequestProxyFormViewState.FormInput)
    }

    // Digits only, 7 to 9 long once dashes are removed
    fun isAlriZoNumberValid(): Boolean {
        // Example: "123-4567" becomes "1234567", seven digits, so it is valid. "12-34" becomes
        // "1234", too short. "123 4567" fails the digit regex, because only dashes are removed.
        val rawAlriZoNumber = alriZoNumber?.replace("-", "")
        return rawAlriZoNumber.isNullOrEmpty().not() && rawAlriZoNumber!!.length in 7..9
                && rawAlriZoNumber.matches("[0-9]+".toRegex())
    }

    /**
     * Request code 19 marks the legal-sex result. TYPE selects the list, and ITEM preselects the
     * current string value when one exists.
     */
    fun launchLegalSexPicker() {
        val bundle = Bundle()
        bundle.putString("TYPE", "LEGAL_SEX")
        legalSex?.let { bundle.putString("ITEM", it) }
        launchActivityIntent(RequestProxyPickerActivity::class.java, requestCode = 19, bundle = bundle)
    }

    /**
     * Request code 20 marks the relationship result. The current choice is passed as a Parcelable
     * under ITEM.
     */
    fun launchRelationshipPicker() {
        val bundle = Bundle()
        bundle.putString("TYPE", "RELATIONSHIP")
        relationship?.let { bundle.putParcelable("ITEM", it) }
        launchActivityIntent(RequestProxyPickerActivity::class.java, requestCode = 20, bundle = bundle)
    }

    /**
     * From an error screen, back returns to the form. After an auto-approved or in-review result,
     * it finishes with RESULT_OK and the current identity. In every other state it cancels.
     */
    internal fun onBackPressed() {
        // Reads viewState.value, which reflects only posts the main thread has already applied,
        // not ones still pending from postValue.
        when (viewState.value) {
            is RequestProxyFormViewState.ProxyRequestError -> _viewState.postValue(RequestProxyFormViewState.FormInput)
            is RequestProxyFormViewState.ProxyRequestAutoApproved, is RequestProxyFormViewState.ProxyRequestInReview -> {
                val intent = Intent()
                currentIdentity.value?.let { intent.putExtra("CURRENT_IDENTITY", it) }
                finishWithResult(AppActivityResult(Activity.RESULT_OK, intent))
            }
            else -> finishWithResult(AppActivityResult(Activity.RESULT_CANCELED))
        }
    }

    /**
     * Fields are checked top to bottom and only the first failure is posted. For example, an empty
     * first name and no birth date show only the first-name error.
     */
    private fun validateForm(): Boolean {
        when {
            // An empty number is caught by the first check. isAlriZoNumberValid then catches wrong
            // length or non-digit characters.
            alriZoNumber.isNullOrEmpty() || !isAlriZoNumberValid() -> _viewState.postValue(RequestProxyFormViewState.FormError(FormErrorType.MAYO_CLINIC_NUMBER, VarArgResourceString(R.string.request_proxy_form_mayo_clinic_number_error)))
            firstName.isNullOrEmpty() -> _viewState.postValue(RequestProxyFormViewState.FormError(FormErrorType.FIRST_NAME, VarArgResourceString(R.string.request_proxy_form_first_name_error)))
            lastName.isNullOrEmpty() -> _viewState.postValue(RequestProxyFormViewState.FormError(FormErrorType.LAST_NAME, VarArgResourceString(R.string.request_proxy_form_last_name_error)))
            !isBirthDateSet -> _viewState.postValue(RequestProxyFormViewState.FormError(FormErrorType.BIRTH_DATE, VarArgResourceString(R.string.request_proxy_form_dob_error)))
            // Only the legal-sex and relationship failures are also reported as field validation
            // errors.
            legalSex.isNullOrEmpty() -> {
                _viewState.postValue(RequestProxyFormViewState.FormError(FormErrorType.LEGAL_SEX, VarArgResourceString(R.string.request_proxy_form_legal_sex_error)))
                trackFieldValidationError(getTrackingString(R.string.screen_name_patient_legal_sex), getTrackingString(R.string.request_proxy_form_legal_sex_error))
            }
            relationship == null -> {
                _viewState.postValue(RequestProxyFormViewState.FormError(FormErrorType.RELATIONSHIP, VarArgResourceString(R.string.request_proxy_form_relationship_error)))
                trackFieldValidationError(getTrackingString(R.string.screen_name_patient_relationship), getTrackingString(R.string.request_proxy_form_relationship_error))
            }
            else -> return true
        }
        // Reached after any error branch; only the else branch returns true.
        return false
    }

    companion object {
        /**
         * Shared by every instance and assigned to errorCell in init. It has a default title, an
         * empty subtitle, and a retry action.
         */
        private val defaultErrorCell = CellErrorOrEmpty(
                VarArgResourceString(R.string.error_or_empty_error_default_title),
                VarArgResourceString(R.string.empty),
                R.drawable.layer_list_error_icon_phone_alert,
                VarArgResourceString(R.string.retry),
                CellErrorOrEmpty.Action.RETRY)

        /**
         * A new dialog is built for every show, and its positive action points at the view model
         * that shows it.
         */
        private fun loginFailureDialog() = AppAlertDialog(true)
                .setTitle(R.string.were_sorry)
                .setMessage(R.string.request_proxy_form_login_failure)
                .setPositiveButton(R.string.sign_in)
    }

    /**
     * Runs after the property initializers, so it can assign birthDate, which has no initializer.
     */
    init {
        updateTitle(R.string.request_proxy_form_title)
        // Keeps any existing state and falls back to Loading. It uses a synchronous value set
        // rather than postValue, so the first observer sees a state at once.
        _viewState.value = _viewState.value ?: RequestProxyFormViewState.Loading
        _errorCell.value = defaultErrorCell
        val c = Calendar.getInstance()
        // Calendar months are zero-based, so 6 is July. Hour and minute keep the current time of
        // day.
        c.set(2020, 6, 17)
        birthDate = c.time
    }
}
