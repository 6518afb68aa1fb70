/*
 * Handles each focus change by launching ScrollToFirstVisibleItem in the given scope, passing the
 * skip flag, context and list state through unchanged.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FocusScrollHandler(
    private val scope: CoroutineScope,
    private val skipScroll: Boolean,
    private val context: Context,
    private val listState: LazyListState
) : (FocusState) -> Unit {

    /**
     * The focus state is ignored, so both gaining and losing focus trigger the launch.
     */
    override fun invoke(focusState: FocusState) {
        scope.launch(block = ScrollToFirstVisibleItem(skipScroll, context, listState))
    }
}
