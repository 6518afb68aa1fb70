/*
 * Invoked as a suspend function on a CoroutineScope, it calls homeDataManager.fetchKHealth with
 * the stored stateCode and key and writes the result into kHealth on the pair's HomeScreenData.
 */
package edu.alrizo.alrizo.utility.home

import edu.alrizo.alrizo.data.model.graphql.KHealth
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.ui.home.HomeScreenData
import kotlinx.coroutines.CoroutineScope

internal class HomeDataManagerImplRetrieveHomeDataKHealthJobClosure2x1x1x1x1(
    private val pair: Pair<Any?, HomeScreenData?>,
    private val homeDataManager: HomeDataManagerImpl,
    private val stateCode: String,
    private val key: HomeDataKey
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null second element skips the fetch entirely; the first element and the scope are
        // never read.
        pair.second?.apply {
            val response = homeDataManager.fetchKHealth(stateCode, key) as ResponseData<KHealth?>
            kHealth = response
        }
    }
}
