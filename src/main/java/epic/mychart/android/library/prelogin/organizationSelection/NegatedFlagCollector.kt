package epic.mychart.android.library.prelogin.organizationSelection

import kotlinx.coroutines.flow.FlowCollector

object NegatedFlagCollector : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // The shared expanded flag is kept as the inverse of the sheet's collapsed state
        val expectedValue = !value
        // Skips the write when the value already matches, so an unchanged value doesn't trigger
        // another state update.
        if (OrgSelectionActivity.sharedState.showLocationFilters.value == expectedValue) return
        
        // Expanded is stored as the inverse of collapsed: a collapsed sheet stores false.
        OrgSelectionActivity.sharedState.showLocationFilters.value = expectedValue
    }
}
