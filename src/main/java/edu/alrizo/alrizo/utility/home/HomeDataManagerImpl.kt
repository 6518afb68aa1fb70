package edu.alrizo.alrizo.utility.home

import androidx.annotation.VisibleForTesting
import edu.alrizo.library.utility.DateTime
import edu.alrizo.alrizo.data.model.graphql.AlertCategoryCount
import edu.alrizo.alrizo.data.model.graphql.AlertCategoryCountQuery
import edu.alrizo.alrizo.data.model.graphql.Homepage
import edu.alrizo.alrizo.data.model.graphql.HomepageQuery
import edu.alrizo.alrizo.data.model.graphql.KHealthQuery
import edu.alrizo.alrizo.data.model.graphql.NewsFeedQuery
import edu.alrizo.alrizo.data.model.graphql.ShortcutQuery
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.request.GraphQLRequest
import edu.alrizo.alrizo.ui.home.HomeScreenData
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

@Singleton
class HomeDataManagerImpl @Inject constructor(
    val identityManager: IdentityManager,
    val trackingManager: TrackingManager
) : HomeDataManager {
    @VisibleForTesting
    @Volatile
    var homeScreenData: Pair<Any, HomeScreenData?>? = null

    /**
     * Default newsfeed size per request
     */
    private val pageSize = 4

    internal suspend fun fetchHomepage(accessToken: String) =
        RepositoryProvider.graphQLRepository.postQueryHomepage(
            accessToken,
            GraphQLRequest(HomepageQuery.MAIN.value)
        ).let { main ->
            if (main !is ResponseData.Success) return@let main
            // The greeting's day parts and welcome lines are the GREETING query's fields of the same home page.
            val greeting = RepositoryProvider.graphQLRepository.postQueryHomepage(accessToken, GraphQLRequest(HomepageQuery.GREETING.value))
            if (greeting !is ResponseData.Success) main
            else ResponseData.Success(main.value.copy(pgDayParts = greeting.value.pgDayParts, pgWelcomeProxyLabel = greeting.value.pgWelcomeProxyLabel, pgWelcomeUserLabel = greeting.value.pgWelcomeUserLabel))
        }

    @VisibleForTesting
    suspend fun fetchShortcut(accessToken: String, homeDataKey: HomeDataKey) =
        RepositoryProvider.graphQLRepository.postQueryShortcut(
            accessToken,
            GraphQLRequest(
                String.format(
                    ShortcutQuery.MAIN.value,
                    homeDataKey.patientId
                )
            )
        )

    /**
     * The proxy id is sent empty when it equals the patient id, so the query only carries a proxy
     * when acting for someone else.
     */
    @VisibleForTesting
    suspend fun fetchKHealth(accessToken: String, homeDataKey: HomeDataKey) =
        RepositoryProvider.graphQLRepository.postQueryKHealth(
            accessToken,
            GraphQLRequest(
                String.format(
                    KHealthQuery.MAIN.value,
                    homeDataKey.patientId,
                    if (homeDataKey.proxyId == homeDataKey.patientId) "" else homeDataKey.proxyId
                )
            )
        )

    @VisibleForTesting
    suspend fun fetchAlertCategoryCount(
        accessToken: String,
        homeDataKey: HomeDataKey
    ) =
        RepositoryProvider.graphQLRepository.postQueryAlertCategoryCount(
            accessToken,
            GraphQLRequest(
                String.format(
                    AlertCategoryCountQuery.MAIN.value,
                    homeDataKey.patientId,
                    // Empty when the proxy is the patient, otherwise the proxy id
                    if (homeDataKey.proxyId == homeDataKey.patientId) "" else homeDataKey.proxyId
                )
            )
        )

    /**
     * The request date is the current time, formatted for the newsfeed query.
     */
    @VisibleForTesting
    suspend fun fetchNewsFeedItem(accessToken: String, pageSize: Int = this.pageSize) =
        RepositoryProvider.graphQLRepository.postQueryNewsFeed(
            accessToken,
            GraphQLRequest(
                String.format(
                    NewsFeedQuery.MAIN.value,
                    DateTime.newsfeedRequestDateFormatter.format(Date()),
                    pageSize
                )
            )
        )

    override fun getHomeDataKey(): Any {
        val patientId = identityManager.identity?.patientId
        // Without a patient id both ids stay null, which retrieveHomeData treats as nothing to
        // fetch.
        return identityManager.patient?.id?.let { HomeDataKey(patientId, it) }
            ?: HomeDataKey(null, null)
    }

    override fun getHomeData(key: Any): Any? {
        // Data is returned only for an equal key, so a stale cache for another patient or proxy is
        // never served.
        return if (key is HomeDataKey &&
            (key == homeScreenData?.first)
        ) {
            homeScreenData?.second
        } else {
            null
        }
    }

    override fun clear() {
        homeScreenData = null
    }

    /**
     * @param function This will pass either a [HomeScreenData] or null
     */
    override suspend fun retrieveHomeDataForKey(rawData: Any, function: (Any?) -> Unit) {
        // If refreshing home, no caching
        homeScreenData = null

        // A key of any other type reports null immediately and leaves the cache cleared.
        val homeDataKey = rawData as? HomeDataKey
            ?: run {
                function(null)
                return
            }

        // Cache the key with an empty HomeScreenData before fetching so getHomeData can match the
        // key while fields fill in.
        homeScreenData = Pair(homeDataKey, HomeScreenData(homeDataKey))

        retrieveHomeData(homeDataKey, function)
    }

    @VisibleForTesting
    suspend fun retrieveHomeData(
        homeDataKey: HomeDataKey,
        function: (Any?) -> Unit
    ) {
        // The fetches run on a new IO scope, so this suspend function returns as soon as the job
        // is launched; the callback fires later from an IO thread, not the caller's.
        val cached = homeScreenData
        CoroutineScope(Dispatchers.IO).launch {
            var failed = false
            try {
                val identity = identityManager.identity ?: return@launch
                // The key must carry both ids and match the signed-in patient; a key built for a
                // previous identity fetches nothing and the callback receives this request's
                // cached data.
                if (homeDataKey.patientId == null || homeDataKey.proxyId == null || homeDataKey.patientId != identity.patientId) {
                    return@launch
                }

                val accessToken = identity.accessToken ?: return@launch
                val homeScreenData = cached ?: return@launch

                // The queries run concurrently and each writes its own field of the shared
                // HomeScreenData; awaitAll fails as soon as one throws.
                awaitAll(
                    async { homeScreenData.second?.homepage = fetchHomepage(accessToken) as ResponseData<Homepage?> },
                    async(block = HomeDataManagerImplRetrieveHomeDataKHealthJobClosure2x1x1x1x1(homeScreenData, this@HomeDataManagerImpl, accessToken, homeDataKey)),
                    async(block = HomeDataManagerImplRetrieveHomeDataShortcutJobClosure2x1x1x1x1(homeScreenData, this@HomeDataManagerImpl, accessToken, homeDataKey)),
                    async { homeScreenData.second?.alertCategoryCount = fetchAlertCategoryCount(accessToken, homeDataKey) as ResponseData<List<AlertCategoryCount>?> },
                    async { homeScreenData.second?.newsFeed = fetchNewsFeedItem(accessToken) },
                )
            } catch (exception: Exception) {
                // Any failing fetch drops this request's cache, if still current, so a partial
                // result is never reported as complete.
                failed = true
                synchronized(this@HomeDataManagerImpl) {
                    if (this@HomeDataManagerImpl.homeScreenData === cached) this@HomeDataManagerImpl.homeScreenData = null
                }
            } finally {
                // Runs on every exit path, including the early returns, so the callback is invoked
                // exactly once per launch with this request's cached data or null.
                function(if (failed) null else cached?.second)
            }
        }
    }
}
