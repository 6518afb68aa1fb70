package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import epic.mychart.android.library.R

/**
 * Helper class to render the cancel icon in the search bar row.
 * 
 * @param context The Android context for accessing resources.
 */
internal class CancelIconLambda(private val context: Context) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Both icons share the 28 dp size so the cancel and microphone buttons line up in the row.
        Icon(
            painter = painterResource(id = R.drawable.wp_icon_cancel),
            contentDescription = context.getString(R.string.wp_org_selection_clear_search_content_description),
            modifier = Modifier.size(28.dp)
        )
    }
}
