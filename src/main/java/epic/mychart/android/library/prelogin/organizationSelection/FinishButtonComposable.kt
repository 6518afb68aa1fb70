/*
 * Composable lambda object that shows the org-selection button in a plain Box and closes the
 * owning activity when the button is pressed.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionButtonView

class FinishButtonComposable(private val activity: OrgSelectionActivity) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Box(
          modifier = Modifier
        )
        {
            // Each press calls finish on the activity given to the constructor.
            OrgSelectionButtonView({ finishActivity(activity) })
        }
    }
    
    private fun finishActivity(activity: OrgSelectionActivity) {
        activity.finish()
    }
}
