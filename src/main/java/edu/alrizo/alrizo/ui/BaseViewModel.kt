/*
 * Serves as a shared base for screen view models. It holds the current identity and patient, and
 * it emits title, app bar, navigation, intent, dialog, permission and finish requests through
 * LiveData for the hosting screen to observe. It also reports loading, error and no-data states
 * through one DataState stream, and builds analytics payloads from the current identity and
 * patient. Coroutines started here run on the main dispatcher under one supervisor job that is
 * cancelled when the model is cleared. Subclasses hook in by overriding loadData,
 * dataStateUserAction and the back, close and oops callbacks.
 */
package edu.alrizo.alrizo.ui

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.alrizo.patient.R
import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.extension.isAuthenticated
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.TrackingData
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.AnalyticsHelper
import edu.alrizo.alrizo.utility.AppActivityResult
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.AppPermissionsRequest
import edu.alrizo.alrizo.utility.NavProperties
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.TealiumHelper
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager
import edu.alrizo.alrizo.utility.navigation.NavTabPathBundleModel
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/** Base view model sharing identity, navigation, data-state and analytics plumbing. */
@Suppress("TooManyFunctions")
abstract class BaseViewModel(application: Application, identity: Identity? = null, patient: Patient? = null) : AndroidViewModel(application), CoroutineScope {

    /**
     * Default model used by postDataStateError when no model is passed; it is set in init, so
     * reading it is valid once construction has finished.
     */
    private lateinit var errorStateModel: DataStateModel
    private lateinit var noDataModel: DataStateModel

    /**
     * Holds the runtime class name, so a subclass reports its own fully qualified name rather than
     * this base class; it is sent as fileName in every TrackingData.
     */
    val FILE_NAME: String = javaClass.name

    /**
     * Because this is a supervisor job, one failing child coroutine does not cancel its siblings,
     * and cancelling it in onCleared stops every coroutine launched through this scope.
     */
    private val supervisorJob: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + supervisorJob

    /**
     * Seeded from the constructor arguments and replaced by onIdentityUpdated; it supplies the
     * bearer token for image requests and the identity for tracking data.
     */
    private val _currentIdentity = MutableLiveData<Identity?>()
    val currentIdentity: LiveData<Identity?>
        get() = _currentIdentity

    private val _currentPatient = MutableLiveData<Patient?>()
    val currentPatient: LiveData<Patient?>
        get() = _currentPatient

    /**
     * The three title streams are independent, so the observer decides which one wins when more
     * than one has been set.
     */
    private val _title = MutableLiveData<Int>()
    val title: LiveData<Int>
        get() = _title

    private val _titleVarArg = MutableLiveData<VarArgResourceString>()
    val titleVarArg: LiveData<VarArgResourceString>
        get() = _titleVarArg

    private val _titleString = MutableLiveData<String>()
    val titleString: LiveData<String>
        get() = _titleString

    private val _secondaryAppBar = MutableLiveData<SingleLiveEvent<SecondaryAppBar>>()
    val secondaryAppBar: LiveData<SingleLiveEvent<SecondaryAppBar>>
        get() = _secondaryAppBar

    val _launchPath = MutableLiveData<SingleLiveEvent<String>>()
    val launchPath: LiveData<SingleLiveEvent<String>>
        get() = _launchPath

    val _launchPathWithNavProperties = MutableLiveData<SingleLiveEvent<NavProperties>>()
    val launchPathWithNavProperties: LiveData<SingleLiveEvent<NavProperties>>
        get() = _launchPathWithNavProperties

    val _navigateToWithProperties = MutableLiveData<SingleLiveEvent<NavProperties>>()
    val navigateToWithProperties: LiveData<SingleLiveEvent<NavProperties>>
        get() = _navigateToWithProperties

    val _navigateToTabThenPath = MutableLiveData<SingleLiveEvent<NavTabPathBundleModel>>()
    val navigateToTabThenPath: LiveData<SingleLiveEvent<NavTabPathBundleModel>>
        get() = _navigateToTabThenPath

    val _navigateToPath = MutableLiveData<SingleLiveEvent<String>>()
    val navigateToPath: LiveData<SingleLiveEvent<String>>
        get() = _navigateToPath

    private val _newIntent = MutableLiveData<SingleLiveEvent<AppIntent>>()
    val newIntent: LiveData<SingleLiveEvent<AppIntent>>
        get() = _newIntent

    private val _appIntent = MutableLiveData<SingleLiveEvent<AppIntent>>()
    val appIntent: LiveData<SingleLiveEvent<AppIntent>>
        get() = _appIntent

    private val _appDialog = MutableLiveData<AppAlertDialog?>()
    val appDialog: LiveData<AppAlertDialog?>
        get() = _appDialog

    private val _appActivityResult = MutableLiveData<SingleLiveEvent<AppActivityResult>>()
    val appActivityResult: LiveData<SingleLiveEvent<AppActivityResult>>
        get() = _appActivityResult

    private val _appPermissionsRequest = MutableLiveData<SingleLiveEvent<AppPermissionsRequest>>()
    val appPermissionsRequest: LiveData<SingleLiveEvent<AppPermissionsRequest>>
        get() = _appPermissionsRequest

    private val _finishCurrentActivity = MutableLiveData<SingleLiveEvent<Boolean>>()
    val finishCurrentActivity: LiveData<SingleLiveEvent<Boolean>>
        get() = _finishCurrentActivity

    public override fun onCleared() {
        super.onCleared()
        // Cancelling the job here ends any loadData or other work still running once the screen's
        // model is discarded.
        supervisorJob.cancel()

        _currentIdentity.removeObserver(FunctionObserver { _: Identity? -> })
        _currentPatient.removeObserver(FunctionObserver { _: Patient? -> })
        currentIdentity.removeObserver(FunctionObserver { _: Identity? -> })
        currentPatient.removeObserver(FunctionObserver { _: Patient? -> })
    }

    init {
        // These use setValue, so the model must be constructed on the main thread.
        _currentIdentity.value = identity
        _currentPatient.value = patient

        // The main dispatcher queues this coroutine instead of running it inline, so an override
        // of loadData starts only after the subclass constructor has finished initialising its own
        // fields.
        launch { loadData(application) }

        // The default error model carries a retry-style action, while the no-data model below has
        // no action and no subtitle.
        setErrorStateModel(
            DataStateModel(
                0,
                imageResourceId = IconManager.getResourceId(IconId.WARN),
                titleText = VarArgResourceString(R.string.error_or_empty_title),
                subTitleText = VarArgResourceString(R.string.error_or_empty_error_sub),
                messageText = VarArgResourceString(R.string.error_or_empty_message),
                actionText = VarArgResourceString(R.string.error_or_empty_action_button),
                userAction = BaseViewModelClosure2(this)
            )
        )
        setNoDataModel(
            DataStateModel(
                1,
                imageResourceId = IconManager.getResourceId(IconId.DATA),
                titleText = VarArgResourceString(R.string.error_or_empty_no_data_found),
                messageText = VarArgResourceString(R.string.fragment_empty_please_contact_your_care_provider)
            )
        )
    }

    /**
     * Updates the current identity and patient.
     */
    open fun onIdentityUpdated(identityData: Identity?, patientData: Patient?) {
        // Both values are replaced together, so passing null for either one clears it for
        // observers and for later tracking calls.
        _currentIdentity.value = identityData
        _currentPatient.value = patientData
    }

    /**
     * This function should be used to update title.
     * @param title title to be displayed.
     */
    fun updateTitle(@StringRes title: Int) {
        // Uses setValue, so it must be called on the main thread, unlike the postValue-based
        // methods below.
        _title.value = title
    }

    fun updateTitle(title: String) {
        _titleString.value = title
    }

    /**
     * This function should be used to update title when need to be dynamically created.
     * @param title title to be displayed.
     * @see VarArgResourceString
     */
    fun updateTitle(title: VarArgResourceString) {
        _titleVarArg.value = title
    }

    /**
     * Subclasses override this to respond to a data-state action; the base version does nothing.
     */
    open fun dataStateUserAction(tag: Int) {
        // intentionally empty - should be implemented if needed
    }

    private fun dataState(state: DataState) {
        // postValue can be called from any thread, but if several states are posted before the
        // main thread runs, observers receive only the last one.
        _dataStateObservable.postValue(state)
    }

    /**
     * Declared internal, so code in the same module can post to it directly without going through
     * the helpers.
     */
    internal val _dataStateObservable = MutableLiveData<DataState>()
    val dataStateObservable: LiveData<DataState>
        get() = _dataStateObservable

    private fun setErrorStateModel(errorStateModel: DataStateModel) {
        this.errorStateModel = errorStateModel
    }

    private fun setNoDataModel(noDataModel: DataStateModel) {
        this.noDataModel = noDataModel
    }

    fun postLoadingStateLoading() {
        // The flag is false while loading and true once loading has completed.
        _dataStateObservable.postValue(DataState.LoadingState(false))
    }

    fun postLoadingStateLoadingComplete() {
        _dataStateObservable.postValue(DataState.LoadingState(true))
    }

    /**
     * With no argument, the shared warning model built in init is used; callers can pass a
     * screen-specific model instead.
     */
    fun postDataStateError(model: DataStateModel = errorStateModel) {
        dataState(DataState.LoadError(model))
    }

    fun postNoDataFound(model: DataStateModel = noDataModel) {
        dataState(DataState.NoData(model))
    }

    /**
     * This function should be called to finish current activity.
     * @param finish should be true if activity need to be finished.
     */
    internal fun finishCurrentActivity(finish: Boolean = true) {
        // Passing false still posts an event, so observers have to check the value.
        _finishCurrentActivity.postValue(SingleLiveEvent(finish))
    }

    /**
     * The default does nothing; overrides run in the scope's coroutine, and the Default dispatcher
     * here keeps any work they add off the main thread.
     */
    open suspend fun loadData(application: Application) {
        withContext(Dispatchers.Default) {
            // intentionally empty
        }
    }

    /**
     * This function should be called to inform that a new app intent should be created.
     * @param appIntent Intent to be launched.
     */
    internal fun onAppIntent(appIntent: AppIntent) {
        _appIntent.postValue(SingleLiveEvent(appIntent))
    }

    /**
     * This function should be called to inform that need to request certain [appPermissionsRequest].
     * @param appPermissionsRequest permission request.
     */
    internal fun requestPermissions(appPermissionsRequest: AppPermissionsRequest) {
        _appPermissionsRequest.postValue(SingleLiveEvent(appPermissionsRequest))
    }

    /**
     * This function should be called to inform that need to request certain [dialog] to be displayed.
     * @param dialog content information.
     */
    internal fun showAppDialog(dialog: AppAlertDialog?) {
        // A non-null dialog is marked as showing before it is posted; posting null sends a null
        // value to observers.
        if (dialog != null) {
            dialog.setShowing(true)
        }
        _appDialog.postValue(dialog)
    }

    /**
     * The default label is resolved at call time through getTrackingString, which returns "" when
     * the application is not a AlriZoApplication.
     */
    open fun onBackEvent(label: String = getTrackingString(R.string.back)) {
        // intentionally empty - should be implemented if needed
    }

    open fun onCloseEvent(label: String = getTrackingString(R.string.close)) {
        // intentionally empty - should be implemented if needed
    }

    open fun trackView(trackingInfo: String?) {
        // A null or empty screen name skips tracking entirely, and the view is sent with an empty
        // detail map.
        if (!trackingInfo.isNullOrEmpty()) {
            TealiumHelper.trackView(getTrackingData(trackingInfo, HashMap()))
        }
    }

    fun trackEvent(screenName: String, event: String, eventType: String, eventDetail: Any) {
        // Sends the three values under the keys event, event_type and event_detail; the link and
        // error helpers below all pass through this method.
        TealiumHelper.trackEvent(
            getTrackingData(
                screenName,
                mapOf(
                    "event" to event,
                    "event_type" to eventType,
                    "event_detail" to eventDetail
                )
            )
        )
    }

    fun trackEvent(screenName: String, eventDetail: Map<String, Any>) {
        TealiumHelper.trackEvent(getTrackingData(screenName, eventDetail))
    }

    fun trackCallLink(screenName: String, detail: Any) {
        // The call, email and outbound link helpers differ only in the navigation description they
        // pass, and each of them is tracked as a click event.
        trackClickEvent(screenName, AnalyticsHelper.NAVIGATION.CALL_LINK.description, detail)
    }

    fun trackEmailLink(screenName: String, detail: Any) {
        trackClickEvent(screenName, AnalyticsHelper.NAVIGATION.EMAIL_LINK.description, detail)
    }

    fun trackOutboundLink(screenName: String, detail: Any) {
        trackClickEvent(screenName, AnalyticsHelper.NAVIGATION.OUTBOUND_LINK.description, detail)
    }

    fun trackClickEvent(screenName: String, event: String, detail: Any) {
        trackEvent(screenName, event, AnalyticsHelper.TYPES.CLICK.description, detail)
    }

    fun trackErrors(screenName: String, errorType: String, data: String?) {
        // The event is always the errors description, errorType becomes the event type, and a null
        // data value is sent as an empty string.
        trackEvent(screenName, AnalyticsHelper.EVENTS.ERRORS.description, errorType, data ?: "")
    }

    fun trackFieldValidationError(screenName: String, data: String?) {
        trackErrors(screenName, AnalyticsHelper.ERRORS.FIELD_VALIDATION.description, data)
    }

    fun trackTechnicalError(screenName: String, data: String?) {
        trackErrors(screenName, AnalyticsHelper.ERRORS.TECHNICAL.description, data)
    }

    /**
     * This function should be called to update the view model with the new [currentPatient].
     * @param currentPatient patient data to update.
     */
    internal fun updateCurrentPatient(currentPatient: Patient?) {
        // Replaces only the patient and leaves the identity unchanged, using setValue, so the call
        // must come from the main thread.
        this._currentPatient.value = currentPatient
    }

    /**
     * Carries the labels and title for a secondary app bar; every field is optional.
     */
    data class SecondaryAppBar(
        val primaryActionLabel: VarArgResourceString? = null,
        val toolbarTitle: String? = null,
        val secondaryActionLabel: VarArgResourceString? = null
    )

    fun initAppBar(
        primaryLabel: VarArgResourceString = VarArgResourceString(R.string.back),
        toolbarTitle: String? = null,
        secondaryActionLabel: VarArgResourceString? = null
    ) {
        /**
         * The primary label defaults to the back string, so calling initAppBar() with no arguments
         * gives a bar whose only action is labelled back.
         */
        _secondaryAppBar.value = SingleLiveEvent(
            SecondaryAppBar(
                primaryActionLabel = primaryLabel,
                toolbarTitle = toolbarTitle,
                secondaryActionLabel =
                secondaryActionLabel
            )
        )
    }

    fun getImageUrlWithAuthorization(url: String): GlideUrl {
        // The header is added only when both the current identity and its access token are
        // non-null; for a token t the value is "Bearer t", and otherwise the URL is requested with
        // no headers.
        val headers = LazyHeaders.Builder()
        this.currentIdentity.value?.accessToken?.let { headers.addHeader("Authorization", String.format("Bearer %s", it)) }
        return GlideUrl(
            url,
            headers.build()
        )
    }

    /**
     * Reads the identity and patient at call time, so events tracked before onIdentityUpdated
     * report the constructor values; isAuthenticated is false when there is no identity.
     */
    fun getTrackingData(screenName: String, detailData: Map<String, Any?> = emptyMap()) =
        TrackingData(
            screenName = screenName,
            fileName = FILE_NAME,
            application = getApplication(),
            currentIdentity = this.currentIdentity.value,
            currentPatient = this.currentPatient.value,
            isAuthenticated = this.currentIdentity.value?.isAuthenticated(getApplication()) ?: false,
            detailData = detailData as Map<String, Any>
        )

    /**
     * This function should be called to inform that activity have been requested to be finished.
     * @param appActivityResult result to be finished.
     */
    internal fun finishWithResult(appActivityResult: AppActivityResult) {
        // Posting from a background thread is allowed, since this uses postValue.
        _appActivityResult.postValue(SingleLiveEvent(appActivityResult))
    }

    internal fun onNewIntent(appIntent: AppIntent) {
        _newIntent.postValue(SingleLiveEvent(appIntent))
    }

    open fun onOopsError(screenName: String, detail: String) {
        // Tracks a try-again button engagement through the map overload of trackEvent, passing
        // detail as the event detail.
        trackEvent(
            screenName,
            getEventDetailMap(
                getTrackingString(R.string.event_try_again),
                getTrackingString(R.string.event_type_try_again_button_engaged),
                detail
            )
        )
    }

    fun getTrackingString(@StringRes stringRes: Int): String {
        // The safe cast makes a tracking string an empty string instead of a crash when the
        // application is not an AlriZoApplication.
        return (getApplication<Application>() as? AlriZoApplication)?.resources?.getString(stringRes) ?: ""
    }

    fun getTrackingStringWithStringParameter(@StringRes stringRes: Int, stringParameter: String): String {
        // Unlike getTrackingString, this casts the application directly and throws if it is not a
        // AlriZoApplication.
        return getApplication<AlriZoApplication>().resources.getString(stringRes, stringParameter)
    }

    /**
     * Observers of dataStateObservable pick what to display by switching over these three cases.
     */
    sealed class DataState {
        /**
         * The loading and error constructors are internal, so code outside this module can only
         * build NoData directly and must use the post methods for the other two states.
         */
        class LoadingState internal constructor(val loadingComplete: Boolean) : DataState()
        class LoadError internal constructor(val stateModel: DataStateModel) : DataState()
        class NoData(val stateModel: DataStateModel) : DataState()
    }
}
