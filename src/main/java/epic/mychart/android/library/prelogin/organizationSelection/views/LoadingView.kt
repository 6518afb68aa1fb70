/*
 * Shows a full-screen translucent overlay during organization selection. Tapping it sets
 * OrgSelectionActivity.sharedState.isSearching to false, and a spinner appears in the center only
 * while sharedState.organizationList is empty. It depends on OrgSelectionActivity's shared state
 * and helper being set up before it composes.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import com.brivitra.patientengagement.core.session.IPETheme
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/**
 * invisibleToUser is an experimental Compose UI API, so this opt-in is needed for the semantics
 * call below.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun LoadingView() {
    // Light gray at 0.6 alpha lets the screen behind show through. Setting indication to null
    // removes the tap ripple, and hiding the semantics keeps accessibility services from focusing
    // the overlay.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.LightGray.copy(alpha = 0.6f))
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null
            ) { OrgSelectionActivity.sharedState.isSearching.value = false }
            .semantics { invisibleToUser() },
        contentAlignment = Alignment.TopStart
    ) {
        // Once the list has any entries, the overlay stays on screen but shows no spinner.
        if (OrgSelectionActivity.sharedState.organizationList.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    color = Color(
                        OrgSelectionActivity.sharedHelper.getBrandedColor(
                            LocalContext.current,
                            IPETheme.BrandedColor.TINT_COLOR
                        )
                    )
                )
            }
        }
    }
}
