/*
 * Builds the Compose layout for one organization search result inside a given ConstraintLayout
 * scope, and is itself the composable lambda, so callers compose it by invoking the object. The
 * server record supplies the logo, the brand name and two mnemonic lists. The search result
 * supplies the matched term and its flags, which drive highlighting. The shared selected state
 * feeds the checkbox. The layoutHeight state is handed both to the spacer's constraints and to the
 * checkbox's positioning callback, so those two pieces are linked through it.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.search.SearchResult
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer

/**
 * The content (dynamic text and Compose UI) of a single search result item.
 */
class OrgSearchItemContent(
    private val scope: ConstraintLayoutScope,
    private val server: WebServer,
    private val selected: MutableState<Boolean>,
    private val density: Density,
    private val keyboardController: SoftwareKeyboardController?,
    private val layoutHeight: MutableState<Dp>,
    private val context: Context,
    private val result: SearchResult,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        with(scope) {
            // All four references come from this scope and must be created before any constrainAs
            // call that names them, since later constraints refer to earlier ones.
            val (checkboxRef, spacerRef, nameRef, columnRef) = createRefs()
            // The spacer's constraints object is remembered without keys, so it keeps the
            // layoutHeight state captured on first composition.
            Spacer(
                modifier = Modifier.constrainAs(spacerRef, remember { StartAlignedSquareConstraints(layoutHeight) }),
            )
            // The logo's constraints are keyed on the checkbox and spacer references and its
            // semantics are keyed on server, so each is rebuilt only when those keys change.
            OrganizationLogo(
                Modifier
                    .constrainAs(nameRef, remember(checkboxRef, spacerRef) { CenterHorizontalBetweenConstraints(checkboxRef, spacerRef) })
                    .semantics(properties = remember(server) { OrganizationNameSemantics(server) }),
                server.loginImageUrl,
                server,
            )
            // Reading the state value during composition subscribes this content, so a change to
            // selected recomposes the checkbox.
            val checked = selected.value
            // The checked colour is a fixed RGB value, and the other checkbox colours keep their
            // defaults.
            val colors = CheckboxDefaults.colors(checkedColor = Color(0, 145, 234))
            Checkbox(
                checked = checked,
                onCheckedChange = remember(keyboardController, server) {
                    // Keyed on keyboardController and server, so the same handler instance
                    // survives recompositions until one of them changes.
                    OrgCheckedChangeHandler(selected, keyboardController, server)
                },
                modifier = Modifier
                    .constrainAs(checkboxRef, remember { EndTopAlignConstraints })
                    .onGloballyPositioned(remember(density) { LayoutHeightTracker(layoutHeight, density) })
                    .semantics(properties = remember(server) { OrganizationContentDescription(server) }),
                colors = colors,
            )
            // The outer column fills the available size and is constrained against all three other
            // references. Its children are spaced 8 dp apart and centred horizontally.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .constrainAs(columnRef, remember(nameRef, checkboxRef, spacerRef) {
                        FillWidthBelowConstraints(nameRef, checkboxRef, spacerRef)
                    }),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The inner column adds 8 dp of horizontal padding around the texts.
                Column(
                    modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The brand name is only shown when it differs from the standard app name.
                    if (!context.getString(R.string.wp_standard_app_name_name).equals(server.myChartBrandName, ignoreCase = true)) {
                        // The comparison ignores case, so a brand name differing from the standard
                        // app name only in letter case is also hidden.
                        MyChartText(
                            highlightMatches(server.myChartBrandName, result.termMatched, result.termMatchedFlags, FontRamp.Body),
                            textAlign = TextAlign.Center,
                        )
                    }
                    // The same check is run separately for each mnemonic list, and each list gets
                    // its own label string.
                    if (shouldShowMnemonics(result.termMatched, server.mnemonics, server.myChartBrandName)) {
                        MnemonicText(
                            result.termMatched,
                            result.termMatchedFlags,
                            server.mnemonics,
                            context.getString(R.string.wp_org_selection_aka_mnemonics_label),
                        )
                    }
                    // Uses the second mnemonic list with a different label. If both checks pass,
                    // both lines are shown in this order.
                    if (shouldShowMnemonics(result.termMatched, server.fkMnemonics, server.myChartBrandName)) {
                        MnemonicText(
                            result.termMatched,
                            result.termMatchedFlags,
                            server.fkMnemonics,
                            context.getString(R.string.wp_org_selection_fka_mnemonics_label),
                        )
                    }
                }
            }
        }
    }
}
