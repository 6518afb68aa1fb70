/*
 * Coroutine block that snaps the lazy list to its current first visible item. It does this only
 * when skipScroll is false and TalkBack is running.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import kotlinx.coroutines.CoroutineScope

internal class ScrollToFirstVisibleItem(
    private val skipScroll: Boolean,
    private val context: Context,
    private val listState: LazyListState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!skipScroll && AccessibilityUtil.isTalkBackEnabled(context)) {
            // Scrolling to the index that is already first realigns it to offset 0. For example,
            // item 4 scrolled halfway resets to its top.
            listState.scrollToItem(listState.firstVisibleItemIndex)
        }
    }
}
