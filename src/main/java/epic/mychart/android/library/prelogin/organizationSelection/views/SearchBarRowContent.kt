package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/**
 * Helper class to render the content of the search bar row.
 * 
 * @param context The Android context for accessing resources.
 * @param launcher The activity result launcher for voice search.
 */
internal class SearchBarRowContent(
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(horizontalArrangement = Arrangement.spacedBy(0.dp)) {
            // The clear button is only shown while there is search text
            if (!StringUtils.isNullOrWhiteSpace(OrgSelectionActivity.sharedState.searchTerm.value)) {
                // The offset moves the clear button 15 dp right, toward the microphone, so the
                // zero spacing in the row is not the only thing setting the gap.
                IconButton(
                    onClick = { OrgSelectionActivity.sharedState.searchTerm.value = "" },
                    modifier = Modifier.offset(x = 15.dp),
                    content = CancelIconLambda(context)
                )
            }
            // The microphone button is always shown, and its result is delivered through the
            // launcher owned by the caller.
            IconButton(
                onClick = { startSpeechRecognition(context, launcher) },
                content = MicrophoneIconLambda(context)
            )
        }
    }
}
