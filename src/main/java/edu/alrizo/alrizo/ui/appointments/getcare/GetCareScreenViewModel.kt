/*
 * Builds the get-care options for the appointments screen from the navigation features that the
 * navigation manager returns for its current key, and handles taps on those options. loadData runs
 * from init and again after a user action on the data-state view. It skips refetching when the key
 * is unchanged and the last load did not fail; otherwise it launches buildScreenState. That method
 * keeps authorized feature items and sorts them, then postOptions appends a phone-request option,
 * publishes the list and ends loading. Selecting an option publishes its path, may switch tabs and
 * records a tracking event.
 */
package edu.alrizo.alrizo.ui.appointments.getcare

import android.app.Application
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.data.model.graphql.FeatureItem
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.appointments.AppointmentTab
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.appointments.AppointmentManagerFlags
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.navigation.FeatureNavigationKey
import edu.alrizo.alrizo.utility.navigation.FeaturePathId
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class GetCareScreenViewModel @Inject constructor(
        application: Application,
        identityManager: IdentityManager,
        private val navigationManager: NavigationManager,
        private val trackingManager: TrackingManager
): BasePatientViewModel(application, identityManager.identity, identityManager.patient) {

    /**
     * Wrapped in SingleLiveEvent so that a tab switch is delivered once rather than replayed to a
     * new observer.
     */
    private val changeTabLiveData: MutableLiveData<SingleLiveEvent<AppointmentTab>> = MutableLiveData()
    fun getChangeTab(): LiveData<SingleLiveEvent<AppointmentTab>> {
        return changeTabLiveData
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal var _getCareOptionsLiveData = MutableLiveData<List<GetCareNavOption>>()
    val getCareOptionsObservable: LiveData<List<GetCareNavOption>>
        get() = _getCareOptionsLiveData

    // hold on to this just in case data might need to be retrieved again
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    var dataKey: FeatureNavigationKey? = null

    /**
     * Event and group default to the appointments and get-care tracking strings, so callers pass
     * only the action.
     */
    private fun trackEventWithDefaults(
            trackingEvent: String =
                    getTrackingString(R.string.event_appointments),
            trackingGroup: String =
                    getTrackingString(R.string.toggle_group_get_care),
            trackingAction: String
    ) {

        trackingManager.trackEvent(
                trackingEvent, getEventDetailMap(trackingEvent, trackingGroup, trackingAction))
    }

    init {
        loadData()
    }

    /**
     * Reports the oops error under a lowercased "event - group" label with the
     * navigation-by-channel detail, then retries the load.
     */
    override fun dataStateUserAction(userAction: Int) {
        super.dataStateUserAction(userAction)

        val oopsTrackingEvent = getTrackingString(R.string.event_appointments)
        val oopsTrackingGroup = getTrackingString(R.string.toggle_group_get_care)

        onOopsError(
                "$oopsTrackingEvent - $oopsTrackingGroup".lowercase(),
                getTrackingString(R.string.event_detail_graphql_get_navigation_by_channel)
        )
        // if an action happened, then lets attempt to populate the data...
        loadData()
    }

    fun loadData() {
        postLoadingStateLoading()

        // get the navigation key from manager and use that...don't try and make one here
        val navKey = navigationManager.navigationKey as FeatureNavigationKey

        // A cache hit needs the same key and a last state that is not LoadError. A LoadError state
        // forces a refetch even when the key matches.
        if (dataKey != null && dataKey == navKey
                && _dataStateObservable.value !is BaseViewModel.DataState.LoadError) {

            postLoadingStateLoadingComplete()
            return
        }

        // The key is stored before the fetch starts, so a later call with the same key returns
        // early unless this load ends in an error.
        dataKey = navKey

        navKey?.let {
            launch {
                buildScreenState(navKey)
            }
        }
    }

    private suspend fun buildScreenState(navKey: FeatureNavigationKey) {

        val tempOptions = ArrayList<GetCareNavOption>()

        // get the navigation for appointments
        navigationManager.getFeaturesList(navKey, FeaturePathId.APPOINTMENTS)?.also { features ->
            if (features == emptyList<Any>()) {
                // if we have nothing, then we can just return an empty list
                postOptions(tempOptions)
            } else {
                // keep only the authorized feature items
                features.forEach {

                    // isAuthorized == true drops items where it is false or null. Entries that are
                    // not FeatureItem are skipped.
                    if (it is FeatureItem && it.isAuthorized == true) {
                        // A null title or description becomes an empty string. A null sequenceId
                        // becomes 0, which places that option first.
                        GetCareNavOption(
                                title = it.displayTitle ?: "",
                                message = it.shortDescription ?: "",
                                path = it.path,
                                secondaryOption = null,
                                sequenceId = it.sequenceId ?: 0).also { option ->
                            tempOptions.add(option)
                        }
                    }
                }

                // For example, sequenceIds 3, 1 and null (0) sort to 0, 1, 3.
                val sortedOptions = tempOptions.sortedBy { it.sequenceId }
                postOptions(ArrayList(sortedOptions))
            }

        } ?: run {
            // A null feature list is treated as a failed fetch. Clearing dataKey makes the next
            // loadData fetch again.
            postDataStateError()
            dataKey = null
        }
    }

    fun onOptionSelect(navOption: GetCareNavOption) {
        // Options without a path are ignored and produce no launch or tracking.
        navOption.path?.also { path ->
            _launchPath.value = SingleLiveEvent(path)
            routeLaunchPath(path)

            // Primary options are tracked by their lowercased title. Others are tracked by the
            // string resource behind optionID.
            if (navOption.primaryOption) {
                trackEventWithDefaults(trackingAction = navOption.title.lowercase())
            } else {
                val action = getTrackingString(navOption.optionID).lowercase()
                trackEventWithDefaults(trackingAction = action)
            }
        }
    }

    /**
     * Only the express-care-online path has a side effect: switching to the upcoming tab and
     * flagging appointments for refresh.
     */
    private fun routeLaunchPath(path: String) {
        val featurePathId: FeaturePathId? = FeaturePathId.fromPath(path)

        when (featurePathId) {
            FeaturePathId.EXPRESSCAREONLINE -> {
                changeTabLiveData.postValue(SingleLiveEvent(AppointmentTab.UPCOMING_TAB))
                AppointmentManagerFlags.scheduleRefresh()
            }
            else -> {
                // do nothing
            }
        }
    }

    // build the call now option
    private fun createPhoneRequestOption(): GetCareNavOption {
        return GetCareNavOption(
                primaryOption = false,
                path = FeaturePathId.REQUEST.path,
                secondaryOption = VarArgResourceString(R.string.request_appointments_by_phone)
        )
    }

    /**
     * The phone option is added after sorting, so it is always last in the list.
     */
    private fun postOptions(optionList: ArrayList<GetCareNavOption>) {
        // add the phone
        optionList.add(createPhoneRequestOption())
        _getCareOptionsLiveData.value = optionList
        postLoadingStateLoadingComplete()
    }
}
