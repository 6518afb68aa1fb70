package epic.mychart.android.library.prelogin.organizationSelection.views

import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Effect block that initializes the organization selection view model.
 */
internal class OrgSelectionInitEffect : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is unused; the view model is reached through the activity's static
        // accessor.
        OrgSelectionActivity.getViewModel().initialize()
    }
}
