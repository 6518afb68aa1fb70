/*
 * Drives the patient home screen: it builds the mixed list of rows the screen's adapter shows, and
 * it routes taps on those rows to activities, dialogs, web links or EpicLibrary calls. The rows
 * are an alert, sign-in prompts, a loading placeholder, the patient, a search bar, appointments,
 * favorites and other sections. getItems reads IdentityManager and AuthenticationManager to choose
 * the sign-in case and starts loadData. loadData fetches alerts and the home response on
 * Dispatchers.Default, caches the sections in fields through applyHomeResponse, and posts lists
 * rebuilt by buildAdapterItems. Those cached sections, the alerts, searchQuery and
 * currentAppointmentCsn are shared by rebuilding, search filtering, deep-link routing and favorite
 * editing. One-shot UI requests go out as SingleLiveEvent values on LiveData, and deep links that
 * arrive before sections exist wait in savedDeepLink until handleDeepLink runs after a successful
 * load.
 */
package edu.alrizo.alrizo.ui.patient

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.library.utility.Log
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.activity.patient.FastPassWebViewUrlActivity
import edu.alrizo.alrizo.data.model.Alert
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.AppointmentFeature
import edu.alrizo.alrizo.data.model.AppointmentsSection
import edu.alrizo.alrizo.data.model.CheckIn
import edu.alrizo.alrizo.data.model.Feature
import edu.alrizo.alrizo.data.model.HealthFeedAlert
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.Section
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.PatientHomeResponse
import edu.alrizo.alrizo.extension.analyticsType
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.extension.launchCustomTabIntent
import edu.alrizo.alrizo.extension.launchExternalWebLink
import edu.alrizo.alrizo.extension.launchSignIn
import edu.alrizo.alrizo.extension.launchSignUp
import edu.alrizo.alrizo.model.ConnectPatientAccountItem
import edu.alrizo.alrizo.model.EmptyListItem
import edu.alrizo.alrizo.model.NotSignedInItem
import edu.alrizo.alrizo.model.WelcomeBackItem
import edu.alrizo.alrizo.model.patient.SearchViewConfiguration
import edu.alrizo.alrizo.task.SignOffAsyncTask
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.AppointmentAction
import edu.alrizo.alrizo.ui.model.DeepLink
import edu.alrizo.alrizo.ui.model.DeepLinkInfo
import edu.alrizo.alrizo.ui.model.FeatureAction
import edu.alrizo.alrizo.ui.model.TrackedFeature
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentActionZone
import edu.alrizo.alrizo.ui.patient.actionmenu.ActionMenuActivity
import edu.alrizo.alrizo.ui.patient.appointments.AppointmentsActivity
import edu.alrizo.alrizo.ui.patient.appointments.appointment.AppointmentActivity
import edu.alrizo.alrizo.ui.patient.appointments.precheckin.PreCheckInActivity
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.DeepLinkManager
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.TealiumHelper
import edu.alrizo.alrizo.utility.UserPreferences
import edu.alrizo.alrizo.utility.authentication.AuthenticationManager
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelper
import epic.mychart.android.library.api.alerts.IWPFastPassOfferAlert
import epic.mychart.android.library.api.alerts.IWPSchedulingTicketAlert
import epic.mychart.android.library.api.classes.WPAPIPersonManager
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import epic.mychart.android.library.api.interfaces.IWPPatient
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hilt supplies the constructor arguments. The identity and patient handed to BasePatientViewModel
 * are read once here, but later code reads identityManager.identity and identityManager.patient
 * directly, so both sides are kept in step by onIdentityUpdated and onCurrentPatientChanged.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    application: Application,
    private val identityManager: IdentityManager,
    private val authenticationManager: AuthenticationManager,
    private val logoutHelper: LogoutHelper
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {

    /**
     * Set to true inside the synchronized block in loadData, so a second overlapping loadData
     * returns early. Cleared at the end of loadData, in resetState and on the retry paths of
     * itemSelected. While it is true and dataLoaded is false, getItems shows the loading
     * placeholder.
     */
    private var isLoading: Boolean = false
    /**
     * Guards checkAlerts, so a call that arrives while a fetch is running skips the fetch instead
     * of starting another one.
     */
    private var isFetchingAlerts: Boolean = false
    /**
     * Becomes true only after a successful home response whose patient id still matches the
     * current patient. forceReload, resetState, the retry paths and arrival check-in status
     * changes set it back to false.
     */
    private var dataLoaded: Boolean = false
    /**
     * Taken from response.actions and put into the ActionMenuActivity bundle, but only when it is
     * non-null.
     */
    private var actionMenuSection: Section? = null
    /**
     * Holds the whole fetched list, but every builder shows only its first element.
     */
    private var alerts: List<Alert>? = null
    /**
     * CSN reported by the location-update callback. The appointment whose CSNU identifier equals
     * it is marked as monitored, and every other appointment is unmarked.
     */
    private var currentAppointmentCsn: String? = null
    /**
     * Counts video-URL failures for the appointment in lastVideoAppointmentId. At 0 the generic
     * dialog is shown; above 0 the detailed dialog is shown. It resets when the appointment
     * changes or a URL is fetched.
     */
    private var videoErrorShownCount = 0
    private var lastVideoAppointmentId: String? = null
    /**
     * Unfiltered copies from the last home response. reload(searchQuery) always filters from
     * these, so clearing the query restores the full list without a network call.
     */
    private var sections: List<Section>? = null
    private var appointmentsSection: AppointmentsSection? = null
    private var favoritesSection: Section? = null
    /**
     * Set by handleDeepLinkOther while no sections exist. Cleared by selectFeatureForLink when a
     * feature matches, and always cleared by routeAppointmentDeepLink.
     */
    var savedDeepLink: DeepLink? = null
    /**
     * Starts as an empty string, so isSearching is false until the listener reports text.
     */
    private var searchQuery: String? = ""
    /**
     * One listener instance is passed into every SearchViewConfiguration row, so each rebuilt
     * search row feeds the same searchQuery field.
     */
    private val searchQueryListener: SearchView.OnQueryTextListener = SearchOnQueryListener()
    /**
     * Rows are told apart by their runtime type in itemSelected. A Unit element is the loading
     * placeholder.
     */
    private val adapterItemsLiveData = MutableLiveData<List<Any>>()
    /**
     * Posted true for sign-in, loading and error states, and false whenever loaded content is
     * published.
     */
    private val toolbarVisibleLiveData = MutableLiveData<SingleLiveEvent<Boolean>>()
    /**
     * Carries a function that the observer invokes with its own Context plus the current identity
     * and patient.
     */
    private val mayoFunctionLiveData =
        MutableLiveData<SingleLiveEvent<(Context, Identity?, Patient?) -> Unit>>()
    private val epicActionLiveData =
        MutableLiveData<SingleLiveEvent<PatientFeatureConfigHelper.EpicAction>>()
    private val searchQueryClearedLiveData = MutableLiveData<SingleLiveEvent<Boolean>>()
    /**
     * Posted with null at the start of every handleDeepLink call. It is posted with the
     * DeepLinkInfo after a deep link forces a patient switch.
     */
    private val deepLinkLiveData = MutableLiveData<SingleLiveEvent<DeepLinkInfo>>()
    /**
     * Fixed-text dialog used for the first video-URL failure of an appointment.
     */
    private val videoUrlErrorDialog: AppAlertDialog = AppAlertDialog(true)
        .setTitle(R.string.fragment_appointment_videourl_fetch_failed_error_title)
        .setMessage(R.string.fragment_appointment_videourl_fetch_failed_error)
        .setPositiveButton(R.string.ok) { }
    /**
     * Its message and negative button are replaced on every later failure in showVideoErrorDialog.
     */
    private val videoErrorDialog: AppAlertDialog = AppAlertDialog(true)
        .setTitle(R.string.fragment_appointment_videourl_fetch_failed_error_title)
        .setPositiveButton(R.string.ok) { }


    val adapterItems: LiveData<List<Any>> get() = adapterItemsLiveData
    val shouldShowToolbar: LiveData<SingleLiveEvent<Boolean>> get() = toolbarVisibleLiveData
    val shouldLaunchMayoFunction: LiveData<SingleLiveEvent<(Context, Identity?, Patient?) -> Unit>> get() = mayoFunctionLiveData
    val shouldLaunchEpicAction: LiveData<SingleLiveEvent<PatientFeatureConfigHelper.EpicAction>> get() = epicActionLiveData
    val searchQueryCleared: LiveData<SingleLiveEvent<Boolean>> get() = searchQueryClearedLiveData
    val shouldHandleDeepLink: LiveData<SingleLiveEvent<DeepLinkInfo>> get() = deepLinkLiveData

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so
     * selfSchedulingDialog below is still unassigned while this block runs, and code reached from
     * here must not use it. The coroutine fetches alerts while getItems builds the first list
     * synchronously. getItems may itself launch loadData, which calls checkAlerts again; the
     * isFetchingAlerts flag makes an overlapping call skip.
     */
    init {
        launch {
            checkAlerts()
            // load the Epic patient alerts
            getPatientAlerts()
        }
        // Uses value rather than postValue, so the first list is in place before any observer
        // attaches; later updates elsewhere all use postValue.
        adapterItemsLiveData.value = getItems()
    }

    private val selfSchedulingDialog: AppAlertDialog = AppAlertDialog(true)
        .setTitle(R.string.dialog_request_appointment_self_scheduling_title)
        .setMessage(R.string.dialog_request_appointment_self_scheduling_description)
        .setPositiveButton(R.string.ok)
        .setNegativeButton(R.string.cancel)

    /**
     * Updates only the base class identity, not identityManager, unlike onIdentityUpdated. With
     * forceReload, getItems stops showing cached content. The placeholder then comes from loadData
     * itself, because isLoading may still be false when getItems checks it.
     */
    fun reload(identity: Identity?, patient: Patient?, forceReload: Boolean = false) {
        super.onIdentityUpdated(identity, patient)

        if (forceReload)
            dataLoaded = false

        adapterItemsLiveData.postValue(getItems())
    }

    /**
     * The overloads resolve by argument type: reload(true) lands here, and reload("text") lands on
     * the search overload.
     */
    fun reload(forceReload: Boolean = false) {
        if (forceReload)
            dataLoaded = false

        adapterItemsLiveData.postValue(getItems())
    }

    /**
     * Filters only the cached sections and never fetches. Example: with query "lab", the
     * appointments and favorites sections are each narrowed by their own query, and filterSections
     * drops any section whose query returns null. A null or blank query publishes the unfiltered
     * cache. The query is stored first so that loadData and buildAdapterItems reuse it.
     */
    fun reload(searchQuery: String? = this.searchQuery) {
        this.searchQuery = searchQuery

        if (!searchQuery.isNullOrBlank()) {
            var filteredAppointments = appointmentsSection?.query(searchQuery)
            var filteredFavorites = favoritesSection?.query(searchQuery)
            val filteredSections = filterSections(sections, searchQuery)
            publishItems(filteredAppointments, filteredFavorites, filteredSections)
        } else {
            publishItems(appointmentsSection, favoritesSection, sections)
        }
    }

    /**
     * Always hides the toolbar, because it is only called with loaded content.
     */
    fun publishItems(
        appointmentsSection: AppointmentsSection?,
        favoritesSection: Section?,
        sections: List<Section>?
    ) {
        adapterItemsLiveData.postValue(buildAdapterItems(appointmentsSection, favoritesSection, sections))
        toolbarVisibleLiveData.postValue(SingleLiveEvent(false))
    }

    /**
     * Removes stored data and rebuilds the adapter items.
     */
    private fun resetState() {
        // sections and favoritesSection keep their old values, but with dataLoaded false getItems
        // will not show them until the next successful load replaces them.
        actionMenuSection = null
        isLoading = false
        dataLoaded = false
        appointmentsSection = null
        toolbarVisibleLiveData.postValue(SingleLiveEvent(true))
        adapterItemsLiveData.postValue(getItems())
    }

    /**
     * Builds the adapter items for the current sign in state and starts loading the home data
     * when a patient account is available.
     */
    private fun getItems(shouldLoad: Boolean = true): List<Any> {
        // Branches are checked in a fixed order, and the first match returns: no identity,
        // non-patient user, no accounts, reauthentication needed, then loaded content. Example: a
        // patient user with two accounts, no reauthentication, dataLoaded false and isLoading true
        // gets [first alert if any, Unit].
        val items = mutableListOf<Any>()

        // The first alert is placed at the top in every branch.
        alerts?.firstOrNull()?.let { items.add(it) }

        if (currentIdentity.value == null) {
            items.add(notSignedInItem)
            toolbarVisibleLiveData.postValue(SingleLiveEvent(true))
            return items
        }

        // The check above used the base class currentIdentity, but this line reads
        // identityManager.identity with !!. The two must be non-null together, or this throws
        // NullPointerException.
        if (!identityManager.identity!!.isPatientUser()) {
            val sessionId = identityManager.identity!!.sessionId

            // A non-empty session id picks one of the two connect rows. connectAccountPatientItem
            // is chosen when the identity has a patientId; an identity without one gets
            // connectAccountItem.
            if (sessionId != null && sessionId != "") {
                items.add(if (!isMissingPatientId()) connectAccountPatientItem else connectAccountItem)
            } else {
                items.add(notSignedInItem)
            }

            toolbarVisibleLiveData.postValue(SingleLiveEvent(true))
            return items
        }

        // A null account list counts as zero accounts.
        val hasAccounts = (identityManager.identity?.accounts?.size ?: 0) > 0

        if (!hasAccounts) {
            // notSignedInItem is shown only when both accounts and sessionId are null. An empty
            // account list, or a session id without accounts, shows WelcomeBackItem with the first
            // name, or an empty string if there is none.
            if (identityManager.identity?.accounts == null && identityManager.identity?.sessionId == null) {
                items.add(notSignedInItem)
                toolbarVisibleLiveData.postValue(SingleLiveEvent(true))
            } else {
                items.add(
                    WelcomeBackItem(
                        R.string.cell_welcome_back_title,
                        identityManager.identity?.firstName ?: "",
                        R.string.fragment_patient_home_welcome_back_subtitle,
                        R.string.sign_in
                    )
                )
            }

            toolbarVisibleLiveData.postValue(SingleLiveEvent(true))
            return items
        }

        // Reauthentication is only checked once the identity is a patient user with accounts.
        if (authenticationManager.requiresReauthentication()) {
            items.add(sessionEndedItem)
            toolbarVisibleLiveData.postValue(SingleLiveEvent(true))
            return items
        }

        // Each call with shouldLoad true launches loadData, and the isLoading guard there only
        // stops overlapping fetches. checkAlerts passes false, so getItems → loadData →
        // checkAlerts → getItems does not loop.
        if (shouldLoad) {
            launch {
                loadData()
            }
        }

        // The placeholder appears only before the first successful load. A refresh that follows a
        // successful load keeps showing the previous content.
        if (!dataLoaded && isLoading) {
            // loading placeholder
            items.add(Unit)
            toolbarVisibleLiveData.postValue(SingleLiveEvent(true))
            return items
        }

        // When neither dataLoaded nor isLoading is true, the list holds only the alert, or nothing
        // at all.
        if (dataLoaded) {
            // buildAdapterItems adds the first alert too, and that alert is already at the top, so
            // Alert rows are filtered out to avoid showing it twice.
            items.addAll(buildAdapterItems(appointmentsSection, favoritesSection, sections).filter { it !is Alert })
            toolbarVisibleLiveData.postValue(SingleLiveEvent(false))
        }

        return items
    }

    /**
     * Fetches patient alerts for the stored device id and stores them. It then reposts
     * getItems(false) so the alert row appears without starting another home load.
     */
    suspend fun checkAlerts() = withContext(Dispatchers.Default) {
        if (!isFetchingAlerts) {
            isFetchingAlerts = true
            alerts = RepositoryProvider.applicationRepository.alerts(
                UserPreferences(getApplication()).prefDeviceId, Alert.Type.PATIENT
            )

            adapterItemsLiveData.postValue(getItems(false))
            isFetchingAlerts = false
        }
    }

    /**
     * Does nothing when there is no patient. Any exception from the EpicLibrary call is printed
     * and swallowed, so callers always continue.
     */
    suspend fun getPatientAlerts() {
        withContext(Dispatchers.Default) {
            try {
                identityManager.patient?.let {
                    EpicLibrary.getPatientAlerts(
                        it,
                        getApplication()
                    )
                }
            } catch (err: Exception) {
                err.printStackTrace()
            }
        }
    }

    /**
     * Refreshes alerts first, claims isLoading, posts a placeholder if nothing is loaded yet, then
     * fetches the home response for the patient id captured before the request.
     */
    suspend fun loadData() {
        withContext(Dispatchers.Default) {
            checkAlerts()
            getPatientAlerts()

            // Locks on the view model instance so that exactly one concurrent caller sets
            // isLoading. return@withContext ends the whole loadData for the others.
            synchronized(this@HomeViewModel) {
                if (isLoading) return@withContext

                isLoading = true
            }

            // Keeps the alert above the placeholder so it does not disappear while loading.
            if (!dataLoaded) {
                val items = mutableListOf<Any>()
                alerts?.firstOrNull()?.let { items.add(it) }
                items.add(Unit)
                adapterItemsLiveData.postValue(items)
            }

            // Captured before the request. If the current patient changes while the request runs,
            // the Success branch below finds a different id and drops the response, leaving
            // dataLoaded false.
            val patientId: String? = identityManager.patient?.id

            when (val data = RepositoryProvider.patientRepository.home(identityManager.identity, patientId)) {
                is ResponseData.Success -> if (patientId == identityManager.patient?.id) {
                    val response = data.value

                    dataLoaded = true
                    actionMenuSection = response.actions
                    adapterItemsLiveData.postValue(applyHomeResponse(response))

                    toolbarVisibleLiveData.postValue(SingleLiveEvent(false))
                    // Deep links are only routed after sections are cached, because routing looks
                    // up features in sections.
                    handleDeepLink(DeepLinkManager.getDeepLinkInfo())
                }

                is ResponseData.Failure -> {
                    // The whole list is replaced by the error row, without the alert. Its retry
                    // action goes through itemSelected.
                    adapterItemsLiveData.postValue(listOf(errorItem))
                    toolbarVisibleLiveData.postValue(SingleLiveEvent(true))
                }
            }

            // Reached on success, failure and a dropped response alike, so a later getItems can
            // start a new load.
            isLoading = false
            // Reapplies an active search over the full list just posted. Example: if "flu" is
            // typed while loading, the full list is posted and then replaced by the filtered one.
            searchQuery?.let { if (it.isNotEmpty()) reload(it) }
        }
    }

    /**
     * Stores the unfiltered sections in fields before building, so search filtering, favorites and
     * deep-link routing all read this response.
     */
    fun applyHomeResponse(response: PatientHomeResponse): List<Any> {
        appointmentsSection = response.appointments
        sections = response.sections
        favoritesSection = response.favorites

        return buildAdapterItems(appointmentsSection, favoritesSection, sections)
    }

    internal fun onLinkClicked(url: String) {
        trackOutboundLink(getTrackingString(R.string.screen_name_patient_home), url)
        launchCustomTabIntent(url)
    }

    /**
     * When branches are tried top to bottom, and a row matching several types takes the first.
     * Returns null when a feature config lookup fails or a FeatureAction has no feature; otherwise
     * returns Unit, or the result of handleFeatureClick.
     */
    fun itemSelected(item: Any, o: Any? = null): Unit? {
        when (item) {
            is NotSignedInItem -> when (item.action) {
                NotSignedInItem.Action.SIGN_IN -> launchSignIn()
                NotSignedInItem.Action.SIGN_UP -> launchSignUp()
                else -> {}
            }
            is WelcomeBackItem -> launchSignIn()
            is ConnectPatientAccountItem -> when (item.action) {
                ConnectPatientAccountItem.Action.CONNECT_PATIENT_ACCOUNT -> showConnectPatientAccountDialog()
                ConnectPatientAccountItem.Action.REQUEST_APPOINTMENT -> launchRequestAppointment()

                else -> {}
            }
            is EmptyListItem -> when (item.action) {
                // Same as resetState except that appointmentsSection is kept.
                R.string.retry -> {
                    actionMenuSection = null
                    isLoading = false
                    dataLoaded = false
                    toolbarVisibleLiveData.postValue(SingleLiveEvent(true))
                    adapterItemsLiveData.postValue(getItems())
                }

                R.string.sign_in -> launchSignIn()
            }
            is Patient -> {
                trackPatientActionMenuClick(item)
                launchActionMenu()
            }
            is String -> {
                trackAppointmentsWebLink(item)
                onLinkClicked(item)
            }
            is AppointmentAction -> {
                trackAppointmentAction(item)

                // A tap on a specific action zone runs that action. Any other tap on the card
                // opens the appointment details.
                if (item.action is CellAppointmentActionZone) {
                    handleCellAction(item.appointment, item.action)
                } else {
                    launchAppointment(item.appointment)
                }
            }
            is AppointmentFeature -> {
                trackAppointmentFeatureClick(item)

                when (item.id) {
                    Feature.FeatureId.REQUEST_APPOINTMENT -> {
                        // handle requesting an appointment
                        val feature = PatientFeatureConfigHelper.get(item.id) ?: return null

                        when (item.mode) {
                            // EPIC and EPIC_LINK both post the config's epicAction. Unlike
                            // handleFeatureClick, no URL is passed to the config lookup here.
                            Feature.Mode.EPIC, Feature.Mode.EPIC_LINK -> epicActionLiveData.postValue(
                                SingleLiveEvent(feature.epicAction)
                            )

                            Feature.Mode.MAYO -> mayoFunctionLiveData.postValue(
                                SingleLiveEvent(feature.mayoAction)
                            )

                            else -> {}
                        }
                    }

                    // An UNKNOWN appointment feature behaves like the retry row and restarts
                    // loading.
                    Feature.FeatureId.UNKNOWN -> {
                        actionMenuSection = null
                        isLoading = false
                        dataLoaded = false
                        toolbarVisibleLiveData.postValue(SingleLiveEvent(true))
                        adapterItemsLiveData.postValue(getItems())
                    }

                    else -> {}
                }
            }
            is Feature -> return handleFeatureClick(item, o)
            is TrackedFeature -> {
                trackTrackedFeature(item)
                return handleFeatureClick(item.feature)
            }
            is FeatureAction -> item.feature?.let { feature ->
                val isFavored = isFavorite(feature)
                trackFeatureAction(item)

                if (isFavored) {
                    showRemoveFavoriteDialog(feature)
                } else {
                    showAddFavoriteDialog(feature)
                }
            } ?: return null

            is Alert -> {
                // Every alert opens the same fixed alert-detail URL, whichever alert was tapped.
                val url = Urls.McAppUrl.get(Urls.McAppUrl.PATIENT_ALERT_DETAIL)
                trackAlertClick(item)
                launchCustomTabIntent(url)
            }
            is SearchViewConfiguration -> {
                trackSearchClick(item)
            }
            is HealthFeedAlert -> {
                // Both flags are checked independently, so an alert with offers and schedulings
                // launches both.
                if (item.isOffers) {
                    launchFastPassWebView()
                }
                if (item.isSchedulings) {
                    launchSchedulingEpic()
                }
            }
        }

        return Unit
    }

    fun launchActionMenu() {
        // The menu section is only added when a home response supplied it.
        val args = Bundle().apply {
            putBoolean("SHOW_BACK_BUTTON", true)

            actionMenuSection?.let { section ->
                putParcelable("ACTION_MENU", section)
            }
        }

        launchActivityIntent(
            ActionMenuActivity::class.java,
            bundle = args,
            requestCode = RequestCode.PATIENT_ACTION_MENU
        )
    }

    fun launchAppointments(o: Any? = null) {
        val args = Bundle()

        // Only a DeepLink argument adds DEEP_LINK_TYPE; any other value opens the list without it.
        if (o is DeepLink) {
            args.putString("DEEP_LINK_TYPE", o.type)
        }

        launchActivityIntent(
            AppointmentsActivity::class.java,
            bundle = args,
            requestCode = 28
        )
    }

    /**
     * Resets the application state and loads data for the newly changed patient.
     *
     * @param patient new patient
     */
    fun onCurrentPatientChanged(patient: Patient?) {
        // identityManager must hold the new patient before resetState, because resetState →
        // getItems → loadData reads identityManager.patient for the fetch.
        super.updateCurrentPatient(patient)
        identityManager.updatePatient(patient)
        resetState()
    }

    /**
     * Updates both the base class and identityManager, then rebuilds, which may start loadData for
     * the new identity.
     */
    override fun onIdentityUpdated(identity: Identity?, patient: Patient?) {
        super.onIdentityUpdated(identity, patient)
        identityManager.updateIdentity(identity)
        adapterItemsLiveData.postValue(getItems())
    }

    /**
     * A saved link takes priority. If it routes to a non-null result, the incoming deepLink is
     * ignored for this call.
     */
    internal fun handleDeepLink(deepLink: DeepLinkInfo?) {
        // check to see if we have a saved deep link
        val savedLink = savedDeepLink

        if (savedLink != null && routeDeepLink(savedLink) != null)
            return

        // reset the deep link live data
        deepLinkLiveData.postValue(SingleLiveEvent(null))

        if (deepLink != null && deepLink.feature.isNotEmpty()) {
            // Features without an entry in the map are ignored. FAST_PASS and SCHEDULING go
            // through the Epic path with its patient check. Any other feature needs cached
            // sections and is dropped if sections is null.
            DeepLinkInfo.map[DeepLinkInfo.FeatureId.tryParse(deepLink.feature)]?.let { featureDeepLink ->
                when (featureDeepLink) {
                    Feature.FeatureId.FAST_PASS,
                    Feature.FeatureId.SCHEDULING -> handleEpicDeepLink(featureDeepLink, deepLink)

                    else -> sections?.also { sections ->
                        handleSectionDeepLink(sections, featureDeepLink, deepLink)
                    }
                }
            }
        }
    }

    fun handleDeepLinkOther(deepLink: DeepLink) {
        // UNKNOWN targets are ignored. Otherwise the link waits in savedDeepLink until a load
        // fills sections and handleDeepLink replays it.
        when (deepLink.toFeature) {
            // check to see if there is a feature to open
            Feature.FeatureId.UNKNOWN -> Unit
            // check to see if we have any sections yet
            else -> if (sections.isNullOrEmpty()) {
                // save link for later
                savedDeepLink = deepLink
            } else {
                // route to the feature immediately
                routeDeepLink(deepLink)
            }
        }
    }

    val isSearching: Boolean
        get() = !searchQuery.isNullOrBlank()

    /**
     * Builds a list of objects to be used with the adapter
     *
     * @param appointmentsSection results from the home response
     * @param favoritesSection    results from the home response
     * @param sections            another section results from the home response
     * @param launchLocation      set to false to prevent redundant location awareness
     * @return A list of components to be attached to the adapter
     */
    fun buildAdapterItems(
        appointmentsSection: AppointmentsSection?,
        favoritesSection: Section?,
        sections: List<Section>?,
        launchLocation: Boolean = true
    ): List<Any> = mutableListOf<Any>().apply {
        alerts?.let {
            // there should only be one alert displayed to the user for the patient tab
            it.firstOrNull()?.let { add(it) }
        }

        identityManager.patient?.let { patient ->
            add(patient)

            // show the search
            add(SearchViewConfiguration(currentQuery = searchQuery, listener = searchQueryListener))

            // show the appointments section unless it is off or unknown
            appointmentsSection?.let { section ->
                section.alerts = getHealthFeedAlert()

                // In OFF or UNKNOWN mode the appointments row is left out entirely, while alerts
                // on it are still set.
                when (section.mode) {
                    AppointmentsSection.Mode.OFF,
                    AppointmentsSection.Mode.UNKNOWN -> {}

                    else -> {
                        section.appointments?.let {
                            // True when the first element exists and is non-null.
                            // refreshCheckInMonitoring passes false, because launchLocationUpdates
                            // calls back into refreshCheckInMonitoring, which would otherwise
                            // restart the updates.
                            if (it.firstOrNull() != null && launchLocation) {
                                launchLocationUpdates()
                            }
                        }

                        // Same monitoring rule as refreshCheckInMonitoring: only the appointment
                        // whose CSNU identifier equals currentAppointmentCsn is marked.
                        section.appointments?.forEach { appointment ->
                            appointment.isForProxyAccount = patient.isProxy

                            // When currentAppointmentCsn is null, no appointment is marked as
                            // monitored, matching refreshCheckInMonitoring.
                            if (currentAppointmentCsn != null && appointment.getAppointmentIdentifier(Appointment.IdentifierType.CSNU) == currentAppointmentCsn) {
                                appointment.checkIn?.isBeingMonitored = true
                            } else {
                                appointment.checkIn?.isBeingMonitored = false
                            }
                        }
                        add(section)
                    }
                }
            }

            favoritesSection?.let { section ->
                section.features.let {
                    // An empty favorites list adds neither the title nor the section.
                    if (it.isNotEmpty()) {
                        add(section.title)

                        try {
                            // Any exception here, including a ClassCastException from the
                            // IWPPatient cast, is logged. The features then keep whatever badge
                            // values they already had.
                            WPAPIPersonManager.getCurrentPerson()?.also { person ->
                                for (feature in it)
                                    feature.badgeValue = EpicLibrary.getAlertCountForPatient(person as IWPPatient, feature.id)
                            }
                        } catch (err: Exception) {
                            Log.d("HomeViewModel", "Epic Library badge alert lookup failed. ${err.localizedMessage}")
                        }

                        add(section)
                    }
                }
            }

            // show all other sections
            sections?.let {
                // Unlike favorites, every section adds its title and row even when it has no
                // features.
                it.forEach { section ->
                    add(section.title)

                    try {
                        WPAPIPersonManager.getCurrentPerson()?.also { person ->
                            for (feature in section.features)
                                feature.badgeValue = EpicLibrary.getAlertCountForPatient(person as IWPPatient, feature.id)
                        }
                    } catch (err: Exception) {
                        Log.d("HomeViewModel", "Epic Library badge alert lookup failed. ${err.localizedMessage}")
                    }

                    add(section)
                }
            }
        }
    }

    /**
     * A null list gives an empty result. Sections whose query returns null are dropped, and the
     * order is kept.
     */
    fun filterSections(sections: List<Section>?, query: String): List<Section> =
        mutableListOf<Section>().apply {
            sections?.forEach { section ->
                section.query(query)?.also { add(it) }
            }
        }

    /**
     * Returns null only when no feature config exists. WEB opens the URL externally when it is
     * non-empty, and UNKNOWN does nothing. EPIC_LINK passes its URL as a one-element list to the
     * config lookup.
     */
    fun handleFeatureClick(feature: Feature, o: Any? = null): Unit? {
        return when (feature.mode) {
            Feature.Mode.WEB -> {
                if (feature.url.isNotEmpty()) {
                    launchExternalWebLink(feature.url)
                }
                Unit
            }

            Feature.Mode.UNKNOWN -> Unit

            else -> {
                val url = if (feature.mode == Feature.Mode.EPIC_LINK) listOf(feature.url) else null
                val action = PatientFeatureConfigHelper.get(feature.id, url) ?: return null

                when (feature.mode) {
                    Feature.Mode.EPIC, Feature.Mode.EPIC_LINK -> epicActionLiveData.postValue(
                        SingleLiveEvent(action.epicAction)
                    )
                    Feature.Mode.MAYO -> {
                        // Upcoming appointments in this mode open the appointments list directly
                        // and pass o along, so a deep link type reaches the activity.
                        if (feature.id == Feature.FeatureId.UPCOMING_APPOINTMENTS) {
                            launchAppointments(o)
                        } else {
                            mayoFunctionLiveData.postValue(SingleLiveEvent(action.mayoAction))
                        }
                    }

                    else -> {}
                }

                Unit
            }
        }
    }

    /**
     * Does nothing when the current patient has no epicInternalPatientId. An empty id counts as a
     * match and routes directly. On a mismatch, the account whose id equals wprId becomes current
     * and the link is reposted; if no account matches, the link is dropped. completeDeepLink is
     * only called on the direct route.
     */
    fun handleEpicDeepLink(featureId: Feature.FeatureId, deepLink: DeepLinkInfo) {
        identityManager.patient?.epicInternalPatientId?.also { epicInternalPatientId ->
            if (epicInternalPatientId.isNotEmpty() && epicInternalPatientId != deepLink.wprId) {
                // wrong patient so we should change the patient if it is in the patient list
                identityManager.identity?.accounts?.firstOrNull { patient ->
                    patient.epicInternalPatientId == deepLink.wprId
                }?.also { patient ->
                    onCurrentPatientChanged(patient)
                    deepLinkLiveData.postValue(SingleLiveEvent(deepLink))
                } ?: return
            } else {
                // simply route the feature id
                routeFeatureId(featureId)
                EpicLibrary.completeDeepLink()
            }
        }
    }

    /**
     * Only SCHEDULING and FAST_PASS are routed; all other ids are ignored.
     */
    fun routeFeatureId(id: Feature.FeatureId) {
        when (id) {
            Feature.FeatureId.SCHEDULING -> launchSchedulingEpic()
            Feature.FeatureId.FAST_PASS -> launchFastPass()
            else -> {}
        }
    }

    fun launchFastPass() {
        // Opens the same activity as launchFastPassWebView, but without a request code.
        launchActivityIntent(FastPassWebViewUrlActivity::class.java)
    }

    fun launchSchedulingEpic() {
        // Requires a current patient because of the !!.
        launchEpicFunction {
            EpicLibrary.launchAppointmentScheduling(
                identityManager.patient!!,
                it,
                defaultEpicFunctionalityListener
            )
        }
    }

    /**
     * Returns Unit when sections is null or a section feature was selected, which handleDeepLink
     * treats as handled. Otherwise it returns the result of routing through the appointments
     * section. That result is null only when appointmentsSection is null.
     */
    fun routeDeepLink(link: DeepLink): Unit? {
        // The == false comparison treats null sections as handled. Example: sections exist, none
        // has a matching feature, and appointmentsSection is present, so routeAppointmentDeepLink
        // runs and the result is Unit.
        return if (sections?.selectFeatureForLink(link) == false) {
            appointmentsSection?.let {
                routeAppointmentDeepLink(it, link)
            }
        } else {
            Unit
        }
    }

    fun routeAppointmentDeepLink(section: AppointmentsSection, link: DeepLink) {
        when (link.toFeature) {
            Feature.FeatureId.UPCOMING_APPOINTMENTS -> {
                // The section mode is mapped to a feature mode, and a synthetic Feature is passed
                // through itemSelected with the link as o. handleFeatureClick then opens the
                // appointments list with DEEP_LINK_TYPE set.
                val mode = when (section.mode) {
                    AppointmentsSection.Mode.EPIC -> Feature.Mode.EPIC
                    AppointmentsSection.Mode.MAYO -> Feature.Mode.MAYO
                    else -> Feature.Mode.UNKNOWN
                }

                itemSelected(
                    Feature(
                        Feature.FeatureId.UPCOMING_APPOINTMENTS,
                        mode = mode
                    ),
                    link
                )
            }
            else -> {}
        }

        // Cleared even when the target is not UPCOMING_APPOINTMENTS, so the link is consumed
        // either way.
        savedDeepLink = null
    }

    /**
     * Returns true when a matching feature was found and selected. The caller routeDeepLink only
     * goes on to try the appointments section when no section feature matched. A non-null result
     * from routeDeepLink happens when sections is null, a feature was selected, or the
     * appointments section exists.
     */
    fun <T> List<T>.selectFeatureForLink(deepLink: DeepLink): Boolean {
        // Every section is scanned, so a feature that appears in two sections triggers
        // itemSelected twice. Each element is cast to Section, and a list holding other types
        // throws ClassCastException.
        var selected = false
        forEach { section ->
            (section as Section).features.firstOrNull { feature ->
                feature.id == deepLink.toFeature
            }?.apply {
                savedDeepLink = null
                itemSelected(this)
                selected = true
            }
        }

        return selected
    }

    fun <T> handleSectionDeepLink(
        sections: List<T>,
        featureId: Feature.FeatureId,
        deepLink: DeepLinkInfo
    ) {
        // Takes the first matching feature across sections in order. If no section has it, nothing
        // happens.
        sections.firstNotNullOfOrNull { section ->
            section as Section
            section.features.firstOrNull { feature ->
                feature.id == featureId
            }
        }?.also { feature ->
            identityManager.patient?.epicInternalPatientId?.also { epicInternalPatientId ->
                if (epicInternalPatientId.isNotEmpty() && epicInternalPatientId != deepLink.wprId) {
                    // wrong patient so we should change the patient if it is in the patient list
                    identityManager.identity?.accounts?.firstOrNull { accountPatient ->
                        accountPatient.epicInternalPatientId == deepLink.wprId
                    }?.also {
                        // An exception while switching patient aborts the routing without posting
                        // the deep link.
                        try {
                            onCurrentPatientChanged(it)
                        } catch (err: Exception) {
                            return
                        }

                        deepLinkLiveData.postValue(SingleLiveEvent(deepLink))
                    } ?: return
                } else {
                    // The feature is selected for the matching patient, and the Epic deep link is
                    // then marked complete.
                    itemSelected(feature)
                    EpicLibrary.completeDeepLink()
                }
            }
        }
    }

    fun handleCellAction(appointment: Appointment, action: CellAppointmentActionZone) {
        // IM_HERE and WERE_HERE start the same arrival check-in. Any action not listed is ignored.
        when (action.action) {
            CellAppointmentActionZone.Action.DETAILS -> launchAppointment(appointment)
            CellAppointmentActionZone.Action.BEGIN -> launchPreCheckInActivity(appointment)
            CellAppointmentActionZone.Action.FINISH -> finishPreCheckIn(appointment)
            CellAppointmentActionZone.Action.IM_HERE, CellAppointmentActionZone.Action.WERE_HERE -> startArrivalCheckIn(
                appointment
            )

            CellAppointmentActionZone.Action.JOIN_AVAILABLE -> getVideoUrlForAppointment(
                appointment
            )
            else -> {}
        }
    }

    /**
     * A null URL shows no dialog. The positive action of the dialog is replaced on every call.
     */
    fun showSelfSchedulingDialog(url: String? = null) {
        url?.also {
            showAppDialog(selfSchedulingDialog.setPositiveButtonAction {
                launchCustomTabIntent(
                    it
                )
            })
        }
    }

    private fun launchRequestAppointment() {
        launch {
            // Fetches the self-scheduling URL value by key, then shows the dialog with it.
            val url = RepositoryProvider.applicationRepository.stringValue(
                Urls.ValuesStringKey.get(Urls.ValuesStringKey.SELF_SCHEDULING)
            )
            showSelfSchedulingDialog(url)
        }
    }

    fun launchPreCheckInActivity(appointment: Appointment) {
        launchActivityIntent(
            PreCheckInActivity::class.java, bundle = Bundle().apply {
                putParcelable("APPOINTMENT", appointment)
            }, requestCode = RequestCode.START_PRE_CHECK_IN)
    }

    internal fun finishPreCheckIn(appointment: Appointment) {
        // Appointments without a CSNU identifier do nothing. Otherwise a current patient is
        // required because of the !!.
        appointment.getAppointmentIdentifier(Appointment.IdentifierType.CSNU)?.also {
            launchEpicFunction { context ->
                EpicLibrary.launchPreCheckIn(
                    identityManager.patient!!,
                    it,
                    context,
                    defaultEpicFunctionalityListener
                )
            }
        }
    }

    fun onWaitListChanged() {
        resetState()
    }

    /**
     * A null identity counts as not missing; getItems only calls this after checking that an
     * identity exists.
     */
    private fun isMissingPatientId(): Boolean {
        val identity = identityManager.identity
        return if (identity != null) !hasPatientId(identity) else false
    }

    fun hasPatientId(identity: Identity): Boolean =
        !identity.patientId.isNullOrEmpty()

    fun showConnectPatientAccountDialog() {
        // connectAccountDialog lives in the companion object, so each call replaces the positive
        // action on the one shared instance.
        connectAccountDialog.setPositiveButtonAction {
            launch(block = HomeViewModelShowConnectPatientAccountDialogClosure1x1(this@HomeViewModel))
        }
        showAppDialog(connectAccountDialog)
    }

    /**
     * Every event is recorded under the patient home screen name, with event, event_type and
     * event_detail keys; event defaults to the tile-click event.
     */
    fun trackEvent(
        event: String = getTrackingString(R.string.event_patient_tile_click),
        eventType: String,
        detail: Any?
    ) {
        TealiumHelper.trackEvent(
            getTrackingData(
                getTrackingString(R.string.screen_name_patient_home),
                mapOf(
                    Pair("event", event),
                    Pair("event_type", eventType),
                    Pair("event_detail", detail)
                )
            )
        )
    }

    /**
     * Locale.US keeps the lowercased text independent of the device locale, for example the
     * Turkish dotless i.
     */
    fun trackFeatureAction(action: FeatureAction) {
        trackEvent(
            eventType = action.sectionTitle.lowercase(Locale.US),
            detail = "${action.feature.title.lowercase(Locale.US)} ${
                getTrackingString(
                    R.string.event_detail_feature_card_menu
                )
            }"
        )
    }

    fun trackPatientActionMenuClick(patient: Patient) {
        trackEvent(
            eventType = getTrackingString(R.string.event_type_patient_action_menu),
            detail = getTrackingString(R.string.event_detail_patient_action_menu),
        )
    }

    fun trackAlertClick(alert: Alert) {
        trackEvent(
            eventType = getTrackingString(R.string.event_type_alert),
            detail = getTrackingString(R.string.event_detail_alert),
        )
    }

    fun trackSearchClick(configuration: SearchViewConfiguration) {
        trackEvent(
            eventType = getTrackingString(R.string.event_type_search),
            detail = getTrackingString(R.string.event_detail_search),
        )
    }

    fun trackTrackedFeature(feature: TrackedFeature) {
        trackEvent(
            eventType = feature.sectionTitle.orEmpty().lowercase(Locale.US),
            detail = feature.feature.title.lowercase(Locale.US),
        )
    }

    fun trackAppointmentAction(action: AppointmentAction) {
        if (action.action is CellAppointmentActionZone) {
            // The zone title comes from the action's textId, or is empty when there is no action.
            // It is formatted together with the appointment's analytics type into the detail
            // string.
            val title = action.action.action?.let { getTrackingString(it.textId) }.orEmpty()

            trackEvent(
                event = getTrackingString(R.string.event_additional_patient_actions),
                eventType = action.appointment.analyticsType(),
                detail = getTrackingString(R.string.event_detail_appointment_card_action).format(
                    title.lowercase(Locale.US),
                    action.appointment.analyticsType()
                )
            )
        } else {
            trackEvent(
                eventType = getTrackingString(R.string.event_type_appointments),
                detail = getTrackingString(R.string.event_detail_appointments_card).lowercase(Locale.US),
            )
        }
    }

    fun trackAppointmentFeatureClick(feature: AppointmentFeature) {
        trackEvent(
            eventType = getTrackingString(R.string.event_type_appointments),
            detail = "",
        )
    }

    fun trackAppointmentsWebLink(url: String) {
        trackEvent(
            eventType = getTrackingString(R.string.event_type_appointments),
            detail = getTrackingString(R.string.event_detail_appointments_weblink),
        )
    }

    fun getHealthFeedAlert(): HealthFeedAlert {
        // Counts Epic patient alerts by type. Example: two FastPass offers, one scheduling ticket
        // and one other alert give offers 2 and schedulings 1. Because of the else-if, an alert of
        // both types counts only as an offer.
        val healthFeedAlert = HealthFeedAlert()

        var offers = 0
        var schedulings = 0

        for (alert in EpicLibrary.patientAlerts) {
            if (alert is IWPFastPassOfferAlert) {
                offers++
            } else if (alert is IWPSchedulingTicketAlert) {
                schedulings++
            }
        }

        healthFeedAlert.offers = offers
        healthFeedAlert.schedulings = schedulings

        return healthFeedAlert
    }

    fun showAddFavoriteDialog(feature: Feature) {
        addFavoriteDialog.setPositiveButtonAction { addFavoriteFeature(feature) }
        showAppDialog(addFavoriteDialog)
    }

    fun showRemoveFavoriteDialog(feature: Feature) {
        removeFavoriteDialog.setPositiveButtonAction { removeFavoriteFeature(feature) }
        showAppDialog(removeFavoriteDialog)
    }

    /**
     * Appends to a copy of the current favorites. No duplicate check is made here; itemSelected
     * only reaches this method when isFavorite is false.
     */
    fun addFavoriteFeature(feature: Feature) {
        val favorites = mutableListOf<Feature>().apply {
            favoritesSection?.features?.let {
                addAll(it)
            }

            add(feature)
        }

        saveFavorites(favorites)
    }

    /**
     * Removes every favorite with the same id, not just the first one.
     */
    fun removeFavoriteFeature(feature: Feature) {
        val favorites = mutableListOf<Feature>().apply {
            favoritesSection?.features?.let {
                addAll(it)
            }

            removeAll { it.id == feature.id }
        }

        saveFavorites(favorites)
    }

    fun isFavorite(feature: Feature): Boolean =
        favoritesSection?.features?.firstOrNull { it.id == feature.id } != null

    /**
     * The update result is not checked. reload(true) then forces a fresh home load, so the
     * favorites shown come from the server response.
     */
    fun saveFavorites(favorites: List<Feature>) {
        launch {
            with(identityManager) {
                RepositoryProvider.patientRepository.updateFavorites(
                    identity?.accessToken,
                    identity?.deviceId,
                    identity?.sessionId,
                    patient?.id,
                    favorites
                )
            }

            reload(true)
        }
    }

    /**
     * Counting is per appointment. Example: appointment A fails the first time and gets the
     * generic dialog (count 1); it fails again and gets the detailed dialog (count 2); a failure
     * on appointment B resets the count to 0 and shows the generic dialog again.
     */
    fun showVideoErrorDialog(appointment: Appointment) {
        if (appointment.id != lastVideoAppointmentId) {
            videoErrorShownCount = 0
            lastVideoAppointmentId = appointment.id
        }

        if (videoErrorShownCount == 0) {
            showAppDialog(videoUrlErrorDialog)

            videoErrorShownCount++
            return
        }

        // The message and the contact-support action are rebuilt for this appointment. The dial
        // intent only fires when a phone number exists.
        videoErrorDialog
            .setMessage(appointment.videoVisitInformation?.errorDescription.orEmpty())
            .setNegativeButton(R.string.fragment_appointment_contact_support) {
                appointment.videoVisitInformation?.phoneNumber?.let { phoneNumber ->
                    onNewIntent(
                        AppIntent(
                            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")),
                            shouldFinishCurrentActivity = false,
                            isExternalIntent = true
                        )
                    )
                    trackCallLink(getTrackingString(R.string.screen_name_patient_home), phoneNumber)
                }
            }

        showAppDialog(videoErrorDialog)

        videoErrorShownCount++
    }

    fun launchSignOffTask() {
        // The sign-off task finishes before logoutHelper runs, so the session id is read while the
        // identity still exists.
        launch {
            SignOffAsyncTask(
                getApplication(),
                identityManager.identity?.sessionId,
                identityManager.identity?.isPatientUser() ?: false,
                true
            ).run()

            logoutHelper.onLogout()
        }
    }

    fun launchAppointment(appointment: Appointment) {
        launchActivityIntent(
            AppointmentActivity::class.java, bundle = Bundle().apply {
                putParcelable("APPOINTMENT", appointment)
            }, requestCode = 28)
    }

    fun launchLocationUpdates() {
        // Requires a current patient because of the !!. A null appointment from the callback is
        // ignored, and the previous CSN is kept.
        launchEpicFunction { context ->
            // Check that epic is logged in, the location result may arrive when we are not logged in
            if (EpicLibrary.isLoggedIn()) {
                EpicLibrary.requestAppointmentLocationUpdates(identityManager.patient!!, context) { appointment ->
                    appointment?.also {
                        currentAppointmentCsn = it.csn
                        refreshCheckInMonitoring()
                    }
                }
            }
        }
    }

    fun refreshCheckInMonitoring() {
        // Does nothing until an appointments section is cached. The rebuild passes false so it
        // does not restart location updates, which call back into this method.
        appointmentsSection?.also {
            it.appointments?.forEach { appointment ->
                if (currentAppointmentCsn != null && appointment.getAppointmentIdentifier(Appointment.IdentifierType.CSNU) == currentAppointmentCsn) {
                    appointment.checkIn?.isBeingMonitored = true
                } else {
                    appointment.checkIn?.isBeingMonitored = false
                }
            }

            // flush the updated sections to the adapter
            adapterItemsLiveData.postValue(buildAdapterItems(appointmentsSection, favoritesSection, sections, false))
        }
    }

    fun startArrivalCheckIn(appointment: Appointment) {
        // The status callback is registered before the check-in alert is shown. Reaching SIGNED_IN
        // or CHECKED_IN forces a reload so the card shows the new state; the failure callback does
        // nothing.
        EpicLibrary.registerAppointmentArrivalCheckInUpdates({ arrivalStatus ->
            when (arrivalStatus) {
                CheckIn.ArrivalStatus.SIGNED_IN, CheckIn.ArrivalStatus.CHECKED_IN -> {
                    dataLoaded = false
                    reload(true)
                }

                else -> {}
            }
        }, { })

        // The CSNU identifier and start time may be null and are passed through as they are.
        launchEpicFunction { context ->
            EpicLibrary.showCheckInAlertForAppointment(
                context,
                identityManager.patient!!,
                appointment.getAppointmentIdentifier(Appointment.IdentifierType.CSNU),
                appointment.dates?.startDateTime,
                WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED,
                defaultEpicFunctionalityListener
            )
        }
    }

    fun launchFastPassWebView() {
        launchActivityIntent(FastPassWebViewUrlActivity::class.java, requestCode = RequestCode.FAST_PASS_COMPLETED)
    }

    fun getVideoUrlForAppointment(appointment: Appointment) {
        // Needs both a current patient and an appointment id; a missing video visit id is sent as
        // an empty string. A success resets the failure count and opens the URL externally, and a
        // failure goes to showVideoErrorDialog.
        identityManager.patient?.also { patient ->
            appointment.id?.also { appointmentId ->
                EpicLibrary.getVideoUrl(
                    patient,
                    getApplication(),
                    appointment.videoVisitInformation?.id.orEmpty(),
                    appointmentId,
                    { videoUrl ->
                        videoErrorShownCount = 0
                        onNewIntent(
                            AppIntent(
                                Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)),
                                shouldFinishCurrentActivity = false,
                                isExternalIntent = true
                            )
                        )
                    },
                    { showVideoErrorDialog(appointment) }
                )
            }
        }
    }

    internal fun getProviderImageUrl(appointment: Appointment): String? {
        // Returns null unless both the provider id and the session id exist. They are passed in
        // that order as URL arguments.
        return appointment.provider?.id?.let { providerId ->
            identityManager.identity?.sessionId?.let { sessionId ->
                Urls.McAppUrl.get(
                    Urls.McAppUrl.STAFF_PHOTO,
                    listOf(providerId, sessionId)
                )
            }
        }
    }

    /**
     * As an inner class it writes the view model's searchQuery and drives reload on every text
     * change. Both handlers return false, which leaves the SearchView's default handling in place.
     */
    inner class SearchOnQueryListener : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String?): Boolean {
            searchQuery = newText.toString()

            newText?.let { reload(it) }

            if (newText.isNullOrBlank()) {
                // Tells the screen that the query was cleared, after the unfiltered list has been
                // republished.
                searchQueryClearedLiveData.postValue(SingleLiveEvent(true))
            }

            return false
        }

        override fun onQueryTextSubmit(query: String?): Boolean {
            searchQuery = query.toString()

            // A null submit becomes an empty query, which republishes the unfiltered cache.
            query?.let { reload(it) } ?: reload("")

            return false
        }
    }

    /**
     * Companion values are shared by every HomeViewModel instance. Setting a dialog's positive
     * action replaces the action left by the previous caller.
     */
    companion object {
        private val notSignedInItem = NotSignedInItem(
            R.string.fragment_profile_buttons_header,
            R.string.fragment_profile_buttons_main_text,
            R.string.sign_up,
            R.string.sign_in,
        )

        /**
         * The two connect items differ only in the fourth argument, the request-appointment button
         * text chosen by isMissingPatientId.
         */
        private val connectAccountItem = ConnectPatientAccountItem(
            R.string.fragment_profile_buttons_header,
            R.string.fragment_profile_buttons_main_text,
            R.string.fragment_patient_home_connect_account_button,
            R.string.fragment_patient_home_request_appointment_button,
        )

        private val connectAccountPatientItem = ConnectPatientAccountItem(
            R.string.fragment_profile_buttons_header,
            R.string.fragment_profile_buttons_main_text,
            R.string.fragment_patient_home_connect_account_button,
            R.string.fragment_patient_home_request_appointment_patient_button,
        )

        /**
         * itemSelected matches an EmptyListItem's action against string ids: this item's sign_in
         * action opens sign-in, and errorItem's retry action restarts loading.
         */
        private val sessionEndedItem = EmptyListItem(
            R.drawable.alrizo_universal_general_icon_locked,
            R.string.fragment_patient_home_session_ended_title,
            R.string.fragment_patient_home_session_ended_message,
            null,
            R.string.sign_in
        )

        private val errorItem = EmptyListItem(
            R.drawable.alrizo_universal_general_tab_patient,
            R.string.fragment_patient_home_error_retrieving_data_title,
            null,
            null,
            R.string.retry
        )

        private val connectAccountDialog: AppAlertDialog = AppAlertDialog(true)
            .setTitle(R.string.dialog_connect_patient_account_title)
            .setMessage(R.string.dialog_connect_patient_account_message)
            .setNegativeButton(R.string.cancel)
            .setPositiveButton(R.string.ok)

        private val addFavoriteDialog: AppAlertDialog = AppAlertDialog(true)
            .setMessage(R.string.dialog_patient_home_add_favorite_message)
            .setNegativeButton(R.string.cancel)
            .setPositiveButton(R.string.dialog_patient_home_add_favorite_positive_button)

        private val removeFavoriteDialog: AppAlertDialog = AppAlertDialog(true)
            .setMessage(R.string.dialog_patient_home_remove_favorite_message)
            .setNegativeButton(R.string.cancel)
            .setPositiveButton(R.string.dialog_patient_home_remove_favorite_positive_button)
    }
}
