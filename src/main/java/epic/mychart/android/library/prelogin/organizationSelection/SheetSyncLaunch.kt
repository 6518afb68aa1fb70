/*
 * Effect block that brings the sheet in line with the shared flag, running the change in the
 * stored scope.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.material.BottomSheetScaffoldState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SheetSyncLaunch(
    private val coroutineScope: CoroutineScope,
    private val sheetState: BottomSheetScaffoldState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // launch returns at once, so cancelling the invoking scope does not stop the sheet
        // animation.
        coroutineScope.launch {
            SheetExpandCollapse.expandOrCollapse(sheetState)
        }
    }
}
