/*
 * Builds the organization-selection screen body as a composable function that takes padding. A
 * nested Scaffold holds a top content bar, a bottom finish button and a central box that shows the
 * organization content. The box is padded first by the inner scaffold's padding and then by
 * window-inset padding. That inset padding arrives through a callback into remembered state, so a
 * change recomposes the box. A loading view covers the content while the activity's shared state
 * reports a search in progress or an empty organization list.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.utilities.SystemBarsUtils.addCustomWindowInsetPadding

import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.views.LoadingView
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionContentView

/**
 * Implements the composable function type directly, so an instance can be passed wherever a
 * padding-taking content slot is expected. It forwards its captured callbacks and activity to the
 * child composables.
 */
internal class OrgSelectionScaffoldContent(
    private val focusRequester: FocusRequester,
    private val onContentReady: () -> Unit,
    private val activity: OrgSelectionActivity,
    private val onNearbyOrgsClicked: () -> Unit
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        val keyboardController = LocalSoftwareKeyboardController.current

        // The focus requester and focusable modifier let the whole screen take focus. The gesture
        // handler is remembered per keyboard controller, so it is rebuilt only when that
        // controller changes.
        Scaffold(
            modifier = Modifier
                .focusRequester(focusRequester)
                .focusable()
                .pointerInput(Unit, remember(keyboardController) { KeyboardHideGestures(keyboardController) }),
            topBar = ScreenContentComposable(onContentReady),
            bottomBar = FinishButtonComposable(activity),
        ) { innerPadding ->
            var contentPadding by remember { mutableStateOf(PaddingValues(0.dp)) }
            val view = LocalView.current
            val density = LocalDensity.current
            // Padding order matters here: scaffold padding comes first, then start and end insets.
            // The contentPadding value starts at zero and takes whatever the inset callback
            // reports.
            Box(
                modifier = Modifier
                    .background(color = colorResource(id = R.color.wp_ExtremelyLightGrey))
                    .padding(innerPadding)
                    .addCustomWindowInsetPadding(
                        view = view,
                        density = density,
                        applyStartInsets = true,
                        applyEndInsets = true,
                        view2InsetsUpdated = { contentPadding = it }
                    )
                    .padding(contentPadding)
            ) {
                OrgSelectionContentView(onNearbyOrgsClicked)

                // Display loading spinner screen
                if (OrgSelectionActivity.sharedState.isSearching.value == true || OrgSelectionActivity.sharedState.organizationList.isEmpty()) {
                    // It is declared after the content inside the Box, so it draws on top of the
                    // organization list instead of replacing it.
                    LoadingView()
                }
            }
        }
    }
}
