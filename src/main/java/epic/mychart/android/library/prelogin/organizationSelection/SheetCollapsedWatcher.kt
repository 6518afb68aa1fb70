/*
 * Observes whether the bottom sheet is collapsed and hands each changed value to
 * NegatedFlagCollector, which stores the inverse in the shared show-filters flag.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.runtime.snapshotFlow

import kotlinx.coroutines.CoroutineScope

class SheetCollapsedWatcher(private val sheetState: BottomSheetScaffoldState) : suspend (CoroutineScope) -> Unit {
    
    override suspend fun invoke(scope: CoroutineScope) {
        // snapshotFlow does not complete on its own, so this collect suspends the caller until its
        // coroutine is cancelled.
        snapshotFlow { isSheetCollapsed(sheetState) }.collect(NegatedFlagCollector)
    }

    private fun isSheetCollapsed(sheetState: BottomSheetScaffoldState): Boolean {
        return sheetState.bottomSheetState.isCollapsed
    }

}
