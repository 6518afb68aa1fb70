/*
 * Wraps a BringIntoViewRequester as a suspend coroutine block, so launching it asks the
 * requester's content to scroll into view.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Brings the given [requester] into view.
 */
@OptIn(ExperimentalFoundationApi::class)
internal class BringIntoViewEffect(private val requester: BringIntoViewRequester) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is unused; the call suspends until the bring-into-view request finishes.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        requester.bringIntoView()
    }
}
