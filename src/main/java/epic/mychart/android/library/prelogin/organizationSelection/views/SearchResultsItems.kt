/*
 * Renders one search result for each lazy-list index. It emits nothing for results whose object is
 * already among the shared preferred organizations. Each result that is shown becomes a focusable
 * box holding an OrgSelectionCard, and focus changes on that box launch the TalkBack scroll.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import com.brivitra.patientengagement.core.search.SearchResult
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import kotlinx.coroutines.CoroutineScope

class SearchResultsItems(private val list: List<SearchResult>, private val coroutineScope: CoroutineScope, private val scrollDisabled: Boolean, private val context: Context, private val listState: LazyListState) :
    @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must be valid for list, or this throws.
        val result = list[index]
        // Results already in the shared selection are not shown
        if (!OrgSelectionActivity.sharedState.preferredOrganizations.contains(result.resultObject)) {
            val modifier = Modifier.focusable()
            // remember reuses one handler across recompositions until the scope, flag, context or
            // list state changes.
            val focusHandler = remember(coroutineScope, scrollDisabled, context, listState) {
                FocusScrollHandler(
                    coroutineScope,
                    scrollDisabled,
                    context,
                    listState
                )
            }
            Box(modifier.onFocusChanged(focusHandler)) {
                // The cast requires every shown result to wrap a WebServer; any other type throws
                // ClassCastException.
                OrgSelectionCard(
                    webServer = result.resultObject as WebServer,
                    searchResult = result
                )
            }
        }
    }

}
