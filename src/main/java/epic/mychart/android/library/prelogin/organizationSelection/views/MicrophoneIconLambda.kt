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
 * Helper class to render the microphone icon in the search bar row.
 * 
 * @param context The Android context for accessing resources.
 */
internal class MicrophoneIconLambda(private val context: Context) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The drawable comes from the core module's resources, while the description string comes
        // from this library's resources.
        Icon(
            painter = painterResource(id = com.brivitra.patientengagement.core.R.drawable.microphone_icon),
            contentDescription = context.getString(R.string.wp_org_selection_voice_to_text_content_description),
            modifier = Modifier.size(28.dp)
        )
    }
}
