/*
 * Invoked as a suspend function on a CoroutineScope, it calls homeDataManager.fetchShortcut with
 * stateCode and key and stores the result as shortcut on the pair's HomeScreenData.
 */
package edu.alrizo.alrizo.utility.home

import edu.alrizo.alrizo.data.model.graphql.Shortcut
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.ui.home.HomeScreenData
import kotlinx.coroutines.CoroutineScope

internal class HomeDataManagerImplRetrieveHomeDataShortcutJobClosure2x1x1x1x1(
    private val pair: Pair<Any?, HomeScreenData?>,
    private val homeDataManager: HomeDataManagerImpl,
    private val stateCode: String,
    private val key: HomeDataKey
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When the second element is null no fetch happens; the pair's first element is unused.
        pair.second?.apply {
            shortcut = homeDataManager.fetchShortcut(stateCode, key) as ResponseData<List<Shortcut>?>
        }
    }
}
