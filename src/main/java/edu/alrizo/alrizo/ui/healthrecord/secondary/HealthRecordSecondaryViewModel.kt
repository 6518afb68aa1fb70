/*
 * Backs a secondary health-record menu screen. postState reads a path and title from a Bundle,
 * then loadData builds the menu from mainNavigation's feature list for the current navigation key,
 * publishes it through mhrMenu and tracks a page view, and initHeader posts the screen label with
 * the patient identity line. The lastNavigationKey field means the menu is rebuilt only when the
 * key has changed, and dataStateUserAction clears it to force a reload. Clicks are tracked and
 * then routed to either _navigateToPath or _launchPath.
 */
package edu.alrizo.alrizo.ui.healthrecord.secondary

import android.app.Application
import android.os.Bundle

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.alrizo.patient.R

import dagger.hilt.android.lifecycle.HiltViewModel

import edu.alrizo.alrizo.data.model.graphql.FeatureItem
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.account.secondary.AccountLabelAndIdentity
import edu.alrizo.alrizo.ui.healthrecord.MhrMenuOption
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.connectedDevice.BelnovelManager
import edu.alrizo.alrizo.utility.icons.IconManager
import edu.alrizo.alrizo.utility.navigation.FeatureNavigationKey
import edu.alrizo.alrizo.utility.navigation.MainNavigation
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager

import java.util.Locale

import javax.inject.Inject

@HiltViewModel
class HealthRecordSecondaryViewModel @Inject constructor(
    application: Application,
    private val identityManager: IdentityManager,
    private val mainNavigation: MainNavigation,
    private val navigationManager: NavigationManager,
    private val trackingManager: TrackingManager,
    private val belnovelManager: BelnovelManager
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {

    /**
     * Key the current menu was built for; null makes the next loadData rebuild even if the key is
     * unchanged.
     */
    private var lastNavigationKey: FeatureNavigationKey? = null

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal var pathName = ""

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal var pageTitle = ""

    internal val accountIdentity = MutableLiveData<AccountLabelAndIdentity>()
    internal val mhrMenu = MutableLiveData<List<MhrMenuOption>>()
    /**
     * Copied from pageTitle only when the menu is rebuilt, so events sent before the first build
     * carry an empty title.
     */
    private var trackingTitle = ""

    /**
     * Uses the placeholder drawable whenever IconManager returns null for the value, including a
     * null value.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun getIconResourceId(value: String?) =
        IconManager.getResourceId(value) ?: R.drawable.alrizo_universal_general_icon_placeholder

    fun getAccountIdentity(): LiveData<AccountLabelAndIdentity> {
        return accountIdentity
    }

    fun getMhrMenu(): LiveData<List<MhrMenuOption>> {
        return mhrMenu
    }

    override fun dataStateUserAction(action: Int) {
        super.dataStateUserAction(action)
        // The error is reported with the title of the last build before the key is reset and the
        // data reloaded.
        onOopsError(trackingTitle.lowercase(Locale.ROOT), getTrackingString(R.string.event_detail_graphql_get_navigation_by_channel))
        lastNavigationKey = null
        loadData()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun initHeader(header: String) {
        // A missing patient or first name is interpolated as the text null, for example "null
        // (MCN: null)".
        accountIdentity.postValue(
            AccountLabelAndIdentity(
                screenLabel = header,
                identity = "${identityManager.patient?.name?.firstName} (MCN: ${identityManager.patient?.formattedId})"
            )
        )
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun loadData() {
        // The cast throws if the key is null or is not a FeatureNavigationKey.
        val currentNavigationKey = navigationManager.navigationKey as FeatureNavigationKey

        if ((lastNavigationKey == null) || (lastNavigationKey != currentNavigationKey)) {
            lastNavigationKey = currentNavigationKey
            // For carePlans this unsorted list stays and addDeviceConnectivityOption may insert
            // into it and sort it; other paths build the list again and publish it sorted by
            // sequenceId.
            mhrMenu.value = buildMenuOptions(pathName)

            if (pathName == "carePlans") {
                addDeviceConnectivityOption()
            } else {
                mhrMenu.value = buildMenuOptions(pathName).sortedBy { it.sequenceId }
            }

            trackingTitle = pageTitle
        }

        // A view is tracked on every call, including calls that skip the rebuild.
        trackingManager.trackView(this.trackingTitle.lowercase(Locale.ROOT))
    }

    /**
     * An option with a null path is tracked but not routed. The device option always launches,
     * even though it is marked as having sub-navigation.
     */
    fun onClick(mhrMenuOption: MhrMenuOption) {
        sendNavigationOptionEvent(eventDetail = mhrMenuOption.title)
        mhrMenuOption.path?.let { path ->
            when {
                (path == "deviceConnectivity") -> {
                    _launchPath.postValue(SingleLiveEvent(path))
                }
                mhrMenuOption.hasSubNavigation -> {
                    _navigateToPath.postValue(SingleLiveEvent(path))
                }
                else -> {
                    _launchPath.postValue(SingleLiveEvent(path))
                }
            }
        }
    }

    /**
     * A missing Bundle or key keeps the previous value; pathName must be set before loadData, and
     * pageTitle before loadData copies it into trackingTitle.
     */
    fun postState(bundle: Bundle?) {
        bundle?.getString("NAVIGATION_PATH")?.let { pathName = it }
        bundle?.getString("PAGE_TITLE")?.let { pageTitle = it }
        initAppBar()
        loadData()
        initHeader(pageTitle)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun processNoDataAvailable() {
        postNoDataFound()
    }

    fun addDeviceConnectivityOption() {
        (navigationManager.navigationKey as? FeatureNavigationKey)?.takeIf { it.proxyId == it.patientId }?.also {
            if (belnovelManager.isBelnovelUser()) {
                // Relies on the list built by buildMenuOptions being a mutable list. Inserts at
                // index 1, or at the end when the list is empty. sortedBy
                // then gives back a new read-only list.
                mhrMenu.value = (mhrMenu.value as MutableList<MhrMenuOption>).apply {
                    // Example: with [A(seq 0), B(seq 2)], the option goes in at index 1 with seq
                    // 1, and the stable sort keeps [A, Take a reading, B].
                    val position = 1

                    add(
                        minOf(position, size),
                        MhrMenuOption(
                            title = "Take a reading",
                            iconResourceId = getIconResourceId(""),
                            path = "deviceConnectivity",
                            hasSubNavigation = true,
                            sequenceId = position
                        )
                    )
                }.sortedBy { it.sequenceId }
            }
        }
    }

    fun buildMenuOptions(featurePath: String): List<MhrMenuOption> {
        val list = mutableListOf<MhrMenuOption>()
        // A null feature list signals no data and returns an empty list; a non-null but empty list
        // returns empty without that signal.
        mainNavigation.getFeatureList(navigationManager.navigationKey, featurePath)?.let { menu ->
            menu.forEach { featureItem ->
                if (featureItem is FeatureItem) {
                    // Exclude Apple Health list items
                    if (featureItem.path != "appleHealth" && featureItem.isAuthorized == true) {
                        // Only authorized FeatureItem entries are kept; a null title becomes ""
                        // and a null sequenceId becomes 0, so such items sort first.
                        list.add(MhrMenuOption(
                            title = featureItem.displayTitle ?: "",
                            iconResourceId = getIconResourceId(featureItem.icon),
                            path = featureItem.path,
                            sequenceId = featureItem.sequenceId ?: 0)
                        )
                    }
                }
            }
        } ?: kotlin.run {
            processNoDataAvailable()
        }
        return list
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun sendNavigationOptionEvent(
        event: String = getTrackingString(R.string.event_health_record),
        eventType: String = "${getTrackingString(R.string.event_type_prefix_tertiary)} -",
        eventDetail: String
    ) {
        // Screen name is the health-record screen plus " - " and the lowercased title; eventType
        // becomes "<prefix> - <title>".
        trackingManager.trackEvent(
            getTrackingString(R.string.screen_name_health_record)
                .plus(" - ${trackingTitle.lowercase(Locale.ROOT)}"),
            getEventDetailMap(
                event = event,
                eventType = "$eventType ${trackingTitle.lowercase(Locale.ROOT)}",
                eventDetail = eventDetail.lowercase(Locale.ROOT)
            )
        )
    }
}
