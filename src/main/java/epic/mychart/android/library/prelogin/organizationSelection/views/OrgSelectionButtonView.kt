/*
 * Lays out the add-organizations button at the bottom of its parent, with a white bar behind it. A
 * ConstraintLayout pins the button container to the parent bottom and aligns the bar's top with
 * the container's top. Inset padding reported by SystemBarsUtils flows through PaddingStateUpdater
 * into buttonPadding, which pads the container. The CoreButton is hosted in an AndroidView;
 * AddOrganizationsButtonFactory creates it and AddOrganizationsButtonUpdater refreshes it from the
 * shared organizationsToAdd list.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

@Composable
fun OrgSelectionButtonView(onLaunchLogin: () -> Unit) {
    // Keeps the reference to the shared list from the first composition, so the factory and the
    // updater both read this same list.
    val servers = remember { OrgSelectionActivity.sharedState.organizationsToAdd }
    val context = LocalContext.current

    // Starts at zero padding until the inset callback reports a value. Writing a new value
    // recomposes this view and reapplies the padding.
    val buttonPadding = remember { mutableStateOf(PaddingValues(0.dp)) }

    val view = LocalView.current
    val density = LocalDensity.current

    Column(modifier = Modifier
        .fillMaxWidth()
    ) {
        ConstraintLayout {
            val (bottomAppBarView, buttonContainerView) = createRefs()

            // White bar drawn behind the button, aligned to the top of the button container
            BottomAppBar(
                modifier = Modifier
                    .constrainAs(
                        bottomAppBarView,
                        remember(buttonContainerView) { TopToReferenceTopConstraint(buttonContainerView) }
                    ),
                backgroundColor = Color.White
            ) {
            }
            // The constraint and padding-updater objects are remembered, so recompositions reuse
            // the same instances instead of building new ones.
            Column(
                modifier = SystemBarsUtils.addCustomWindowInsetPadding(
                    modifier = Modifier
                        .constrainAs(buttonContainerView, BottomToParentBottomConstraint),
                    view = view,
                    density = density,
                    applyTopPadding = true,
                    applyStartEndPadding = true,
                    forceTopPadding = true,
                    onUpdatePaddingValues = remember { PaddingStateUpdater(buttonPadding) },
                ).padding(buttonPadding.value)
            ) {
                // The factory is rebuilt only when onLaunchLogin changes, and the updater only
                // when context changes.
                AndroidView(
                    factory = remember(onLaunchLogin) { AddOrganizationsButtonFactory(servers, onLaunchLogin) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    update = remember(context) { AddOrganizationsButtonUpdater(context, servers) }
                )
            }
        }
    }
}
