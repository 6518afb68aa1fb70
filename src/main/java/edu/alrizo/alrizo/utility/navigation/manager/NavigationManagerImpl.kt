/*
 * Keeps per-patient feature navigation in the injected MainNavigation cache, keyed by a
 * FeatureNavigationKey built from the signed-in identity's patient id and the current patient's
 * id. A getFeaturesList lookup reads the cache and, on a miss, fetches over GraphQL once while
 * suspended and then reads again. updateNavigationForCurrentPatient and updateNavigationForKey
 * instead start a background fetch and return at once, so the cache fills later. Logout clears the
 * cache, and reloadNavigation clears it before starting a fresh fetch. A failed fetch leaves the
 * cache unchanged and records a tracking event.
 */
package edu.alrizo.alrizo.utility.navigation.manager

import android.app.Application

import androidx.annotation.VisibleForTesting

import com.alrizo.patient.R

import edu.alrizo.alrizo.data.model.graphql.FeatureNavigation
import edu.alrizo.alrizo.data.model.graphql.FeatureNavigationQuery
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.request.GraphQLRequest
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.navigation.FeatureNavigationKey
import edu.alrizo.alrizo.utility.navigation.MainNavigation
import edu.alrizo.alrizo.utility.resources.ResourceProvider
import edu.alrizo.alrizo.utility.tracking.TrackingManager

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Singleton
class NavigationManagerImpl @Inject constructor(
    private val application: Application,
    private val identityManager: IdentityManager,
    private val trackingManager: TrackingManager,
    private val resourceProvider: ResourceProvider
) : NavigationManager {

    /**
     * Field-injected after construction, so it must be set before any method here runs.
     */
    @Inject
    lateinit var mainNavigation: MainNavigation

    /**
     * Keys of any other type give null; a cache miss triggers one suspended fetch and a second
     * lookup, which can still return null if the fetch stored nothing.
     */
    override suspend fun getFeaturesList(navigationKey: Any, featureId: Any) : List<Any>? {
        return if (navigationKey is FeatureNavigationKey) {
            val featureList = mainNavigation.getFeatureList(navigationKey, featureId)
            if (featureList != null) {
                return featureList
            } else {
                retryNavigation(navigationKey)
                mainNavigation.getFeatureList(navigationKey, featureId)
            }
        } else {
            null
        }
    }

    override fun getNavigationKey(): Any {
        val patientId = identityManager.getIdentity()?.patientId
        // Without a current patient both ids are null, even when the identity has a patient id.
        val proxyId = identityManager.getPatient()?.id ?: return FeatureNavigationKey(null, null)
        return FeatureNavigationKey(patientId, proxyId)
    }

    override fun isNavigationLoaded(navigationKey: Any?): Boolean {
        return navigationKey != null && mainNavigation.containsNavigation(navigationKey)
    }

    override fun onLogout() {
        mainNavigation.clear()
    }

    override fun reloadNavigation() {
        mainNavigation.clear()
        updateNavigationForKey(key = getNavigationKey())
    }

    /**
     * Retrieve and store the complete navigation for the given patient and proxy Ids.
     */
    @VisibleForTesting
    internal suspend fun retrieveNavigationData(key: FeatureNavigationKey, accessToken: String, patientId: String) : Boolean {
        val graphQLRepository = RepositoryProvider.graphQLRepository
        // When proxyId equals patientId, the proxy argument is empty and the patient type string
        // is used; otherwise the proxy id and the proxy type string are passed.
        val query = String.format(FeatureNavigationQuery.MAIN.value, patientId,
            if (key.proxyId == key.patientId) "" else key.proxyId,
            if (key.proxyId == key.patientId) application.getString(R.string.query_patient_type)
            else application.getString(R.string.query_type_proxy))
        val request = GraphQLRequest(query)
        val result = graphQLRepository.postQueryFeatureNavigation(accessToken, request)
        return when (result) {
            is ResponseData.Success -> {
                val featureNavigation = result.value as FeatureNavigation
                mainNavigation.setNavigation(key, featureNavigation)
                true
            }
            is ResponseData.Failure -> {
                // Records a background API failure event, then returns false without touching the
                // cache.
                trackingManager.trackEvent(resourceProvider.getString(R.string.screen_name_background_error),
                    getEventDetailMap(resourceProvider.getString(R.string.event_error_server),
                            resourceProvider.getString(R.string.event_type_api_failure),
                            resourceProvider.getString(R.string.event_detail_graphql_get_navigation_by_channel)))
                false
            }
        }
    }

    @VisibleForTesting
    internal suspend fun retryNavigation(key: FeatureNavigationKey) {
        val identity = identityManager.getIdentity()
        // Fetches only when the key belongs to the signed-in identity and both the token and the
        // patient id are present; otherwise nothing is fetched, and the caller's second lookup
        // sees the same cache.
        if ((identity != null) && (key.patientId == identity.patientId)) {
            val accessToken = identity.accessToken
            val patientId = key.patientId
            if (accessToken != null && patientId != null) {
                retrieveNavigationData(key, accessToken, patientId)
            }
        }
    }

    @VisibleForTesting
    internal fun setNavigationInfo(key: FeatureNavigationKey) {
        val identity = identityManager.getIdentity()
        if (identity != null) {
            val accessToken = identity.accessToken
            val patientId = key.patientId
            if (accessToken != null && patientId != null) {
                // Launched on the IO dispatcher in a new scope, so this returns before the data is
                // stored and the fetch result is discarded.
                CoroutineScope(Dispatchers.IO).launch {
                    retrieveNavigationData(key, accessToken, patientId)
                }
            }
        }
    }

    override fun updateNavigationForCurrentPatient() {
        val navigationKey = getNavigationKey()
        // Skips the fetch when the cache already holds an entry for this key.
        val navigationLoaded = mainNavigation.containsNavigation(navigationKey)
        if (!navigationLoaded) {
            updateNavigationForKey(navigationKey)
        }
    }

    override fun updateNavigationForKey(key: Any) {
        if (key is FeatureNavigationKey) {
            setNavigationInfo(key)
        }
    }
}
