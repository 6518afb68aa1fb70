/*
 * Builds the health record menu for the current navigation key and routes taps on its entries.
 * loadData reads the key from NavigationManager and skips the fetch when the key is unchanged and
 * the last state was not a load error; otherwise it launches buildMenuOptions in a coroutine.
 * buildMenuOptions turns the authorized feature items into options sorted by sequence, optionally
 * adds a health summary entry, publishes them through mhrMenu and sets the data and loading state.
 * onClick records a tracking event, then either posts the option's path to _launchPath or opens
 * HealthRecordSecondaryActivity.
 */
package edu.alrizo.alrizo.ui.healthrecord

import android.app.Application
import android.content.Intent
import androidx.annotation.VisibleForTesting
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.data.model.graphql.FeatureItem
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.healthrecord.secondary.HealthRecordSecondaryActivity
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.featureflags.FlagHelper
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager
import edu.alrizo.alrizo.utility.navigation.FeatureNavigationKey
import edu.alrizo.alrizo.utility.navigation.FeaturePathId
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class HealthRecordScreenViewModel @Inject constructor(
    application: Application,
    identityManager: IdentityManager,
    private val navigationManager: NavigationManager,
    private val trackingManager: TrackingManager
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {

    val mhrMenu: LiveData<List<MhrMenuOption>>
        get() = menuOptionsLiveData

    private val menuOptionsLiveData: MutableLiveData<List<MhrMenuOption>> = MutableLiveData()

    /**
     * Key from the previous loadData call, used to skip refetching; buildMenuOptions resets it to
     * null on a failed fetch so the same key is fetched again.
     */
    private var lastNavigationKey: FeatureNavigationKey? = null

    private fun resolveIconResource(id: String?): Int {
        // Falls back to the placeholder drawable when IconManager has no resource for the id,
        // including a null id.
        return IconManager.getResourceId(id) ?: R.drawable.alrizo_universal_general_icon_placeholder
    }

    private fun postErrorState() {
        postDataStateError()
    }

    private fun postNoDataState() {
        postNoDataFound()
    }

    /**
     * User action on a data state screen counts as a refresh, but loadData still skips the fetch
     * if the key equals lastNavigationKey and the state is not LoadError.
     */
    override fun dataStateUserAction(dataState: Int) {
        super.dataStateUserAction(dataState)
        onOopsError(
            getTrackingString(R.string.screen_name_health_record),
            getTrackingString(R.string.event_detail_graphql_get_navigation_by_channel)
        )
        // if we get user input, they are trying to refresh
        loadData()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun sendNavigationOptionEvent(
        event: String = getTrackingString(R.string.event_health_record),
        eventType: String = getTrackingString(R.string.event_type_prefix_secondary) + " -",
        eventDetail: String
    ) {
        // Example: eventDetail "Test results" gives the screen name suffix " - test results" and,
        // with the default prefix, eventType "<prefix> - test results", while eventDetail itself
        // keeps its original case.
        trackingManager.trackEvent(
            screenName = getTrackingString(R.string.screen_name_health_record) + " - " + eventDetail.lowercase(
                Locale.ROOT
            ),
            trackingDetails = getEventDetailMap(
                event = event,
                eventType = "$eventType ${eventDetail.lowercase(Locale.ROOT)}",
                eventDetail = eventDetail
            )
        )
    }

    fun loadData() {
        postLoadingStateLoading()
        // The cast throws if the navigation manager returns a key of another type.
        val navKey = navigationManager.getNavigationKey() as FeatureNavigationKey

        // hasKey is false on the first call because lastNavigationKey starts as null.
        val hasKey = lastNavigationKey != null && lastNavigationKey == navKey
        lastNavigationKey = navKey
        if (
            hasKey &&
            _dataStateObservable.value !is BaseViewModel.DataState.LoadError
        ) {
            // no need to reload data (navigation key has not changed)
            postLoadingStateLoadingComplete()
            return
        }

        launch {
            buildMenuOptions(navKey)
        }
    }

    // builds the menu options from the feature list
    suspend fun buildMenuOptions(navKey: FeatureNavigationKey) {
        val featureItems = navigationManager.getFeaturesList(navKey, FeaturePathId.HEALTHRECORD)

        // A null list is a failed fetch and clears lastNavigationKey so a retry refetches; an
        // empty list means no data and keeps the key, so it is not refetched for that key.
        if (featureItems == null) {
            postErrorState()
            menuOptionsLiveData.value = emptyList()
            lastNavigationKey = null
            return
        } else if (featureItems == emptyList<FeatureItem>()) {
            postNoDataState()
            menuOptionsLiveData.value = emptyList()
            return
        }

        // Entries missing a sequenceId map to 0 and sort first; sortedBy is stable, so equal ids
        // keep their feature list order.
        val menuOptions: MutableList<MhrMenuOption> = featureItems.toMenuOptions()
            .sortedBy { it.sequenceId }
            .toMutableList()

        val isHealthSummaryEnabled = FlagHelper.showHealthSummary(false)
        // The entry goes to index 0 only when an option titled exactly "Test results" exists and
        // the flag returns true.
        if (menuOptions.any { it.title == "Test results" } && isHealthSummaryEnabled == true) {
            menuOptions.add(0, MhrMenuOption(
                "Health summary",
                IconManager.getResourceIdWithPlaceholder(IconId.CLIPBOARD_ALT),
                FeaturePathId.HEALTHSUMMARY.path
            ))
        }

        menuOptionsLiveData.value = menuOptions

        postLoadingStateLoadingComplete()
    }

    fun onClick(mhrMenuOption: MhrMenuOption) {
        sendNavigationOptionEvent(eventDetail = mhrMenuOption.title)
        // An option with a null path is only tracked.
        mhrMenuOption.path?.let {
            // "testResults" is always posted as a path, even when it has sub navigation.
            if (it == "testResults") {
                _launchPath.postValue(SingleLiveEvent(it))
            } else if (mhrMenuOption.hasSubNavigation){
                // The secondary activity reads the title and path from these extras.
                val extras = bundleOf(
                    "PAGE_TITLE" to mhrMenuOption.title,
                    "NAVIGATION_PATH" to mhrMenuOption.path
                )
                val intent = Intent(getApplication<Application>(), HealthRecordSecondaryActivity::class.java)
                intent.putExtras(extras)
                onAppIntent(AppIntent(Intent(intent)))
            } else {
                _launchPath.postValue(SingleLiveEvent(it))
            }

        }
    }

    fun List<*>.toMenuOptions(): List<MhrMenuOption> {
        val result = mutableListOf<MhrMenuOption>()
        this.forEach { featureItem ->
            if (featureItem is FeatureItem && featureItem.isAuthorized == true) {
                result.add(featureItem.toMenuOption())
            }
        }
        return result
    }

    fun FeatureItem.toMenuOption(): MhrMenuOption {
        // A null displayTitle becomes "", and hasSubNavigation is true only for a non-empty
        // subNavigation list.
        return MhrMenuOption(displayTitle ?: "",
                resolveIconResource(icon),
                path,
                !this.subNavigation.isNullOrEmpty(),
                this.sequenceId ?: 0
        )
    }
}
