/*
 * Loads message-screen data from the GraphQL repository for the signed-in patient and the selected
 * patient, and stores it in the injected navigation cache. The navigation key pairs the identity's
 * patient id with the selected patient's id. Every fetch goes through one routine that caches a
 * success and tracks a failure. The update calls start a background fetch and return at once,
 * while getFeature suspends on a cache miss to fetch and then reads the cache again.
 */
package edu.alrizo.alrizo.utility.navigation.messages

import androidx.annotation.VisibleForTesting

import com.alrizo.patient.R

import edu.alrizo.alrizo.data.model.graphql.MessagesScreenQuery
import edu.alrizo.alrizo.data.model.graphql.MessagesScreenResult
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.request.GraphQLRequest
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.navigation.FeatureNavigationKey
import edu.alrizo.alrizo.utility.resources.ResourceProvider
import edu.alrizo.alrizo.utility.tracking.TrackingManager

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Singleton
class MessageNavigationManagerImpl @Inject constructor(
    private val identityManager: IdentityManager,
    private val trackingManager: TrackingManager,
    private val resourceProvider: ResourceProvider,
) : MessageNavigationManager {
    /**
     * This is field-injected, so it must be set before any method runs, or Kotlin throws on first
     * access.
     */
    @Inject
    lateinit var messageNavigation: MessageNavigation

    override suspend fun getFeature(key: Any): Any? {
        if(key !is FeatureNavigationKey) return null

        return messageNavigation.getFeature(key)
            ?: run {
                retryNavigation(key)
                messageNavigation.getFeature(key)
            }
    }

    override fun getNavigationKey(): Any {
        val patientId = identityManager.identity?.patientId
        // With no selected patient the key is (null, null), and later fetches skip it because its
        // patient id is null. For example, identity patient A viewing patient B gives key (A, B).
        return identityManager.patient?.id?.let { proxyId ->
            FeatureNavigationKey(patientId, proxyId)
        } ?: FeatureNavigationKey(null, null)
    }

    /**
     * Drops every cached entry, not just the current key's, and then refetches in the background
     * only for the current key.
     */
    override fun reloadNavigation() {
        messageNavigation.clear()
        updateNavigationForKey(getNavigationKey())
    }

    @VisibleForTesting internal suspend fun retrieveNavigationData(key: FeatureNavigationKey, accessToken: String, patientId: String): Boolean {
        // The proxy argument is left blank when the proxy id equals the patient id. For example,
        // key (A, A) sends A and an empty string.
        val result = RepositoryProvider.graphQLRepository.postQueryMessagesScreen(
            accessToken,
            GraphQLRequest(
                String.format(
                    MessagesScreenQuery.MAIN.value,
                    patientId,
                    if (key.proxyId == key.patientId) "" else key.proxyId
                )
            )
        )

        when (result) {
            is ResponseData.Success -> messageNavigation.setNavigation(key, result.value as MessagesScreenResult)
            is ResponseData.Failure -> {
                trackingManager.trackEvent(
                    resourceProvider.getString(R.string.screen_name_background_error),
                    getEventDetailMap(
                        resourceProvider.getString(R.string.event_error_server),
                        resourceProvider.getString(R.string.event_type_api_failure),
                        resourceProvider.getString(R.string.event_detail_graphql_messages_page)
                    )
                )
                // On failure nothing is stored, so any earlier cache entry for this key stays.
                return false
            }
        }
        return true
    }

    @VisibleForTesting internal suspend fun retryNavigation(key: FeatureNavigationKey) {
        // Without an access token, or without a patient id in the key, no request is made and the
        // cache is left untouched.
        val accessToken = identityManager.identity?.accessToken ?: return
        val patientId = key.patientId ?: return

        retrieveNavigationData(key, accessToken, patientId)
    }

    @VisibleForTesting internal fun setNavigationInfo(key: FeatureNavigationKey) {
        val accessToken = identityManager.identity?.accessToken ?: return
        val patientId = key.patientId ?: return

        // Each call makes a new scope and returns before the result is cached, and nothing here
        // keeps or cancels the job.
        CoroutineScope(Dispatchers.IO).launch {
            retrieveNavigationData(key, accessToken, patientId)
        }
    }

    override fun updateNavigationForCurrentPatient() {
        val key = getNavigationKey()
        // Skips the fetch when the current key already has cached data.
        if(!messageNavigation.containsNavigation(key)) updateNavigationForKey(key)
    }

    override fun updateNavigationForKey(key: Any) {
        if(key is FeatureNavigationKey) setNavigationInfo(key)
    }
}
