/*
 * Moves the bottom sheet to match the shared show-filters flag: true expands it, and any other
 * value collapses it.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.material.BottomSheetScaffoldState

object SheetExpandCollapse {
    suspend fun expandOrCollapse(sheetState: BottomSheetScaffoldState) {
        if (OrgSelectionActivity.sharedState.showLocationFilters.value == true) {
            // expand and collapse suspend until the sheet animation ends.
            sheetState.bottomSheetState.expand()
        } else {
            sheetState.bottomSheetState.collapse()
        }
    }
}
