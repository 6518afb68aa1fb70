/*
 * Renders placeholder text for the organization search bar as a composable with no receiver.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import epic.mychart.android.library.R

/**
 * The Subtle ramp sets the style, and the text comes from a localized string resource.
 */
internal val SearchBarPlaceholderLambda: @Composable () -> Unit = {
    MyChartText(
        R.string.wp_org_selection_search_bar_placeholder,
        fontRamp = FontRamp.Subtle
    )
}
