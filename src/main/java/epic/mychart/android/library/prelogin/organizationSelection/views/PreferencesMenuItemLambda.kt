/*
 * Renders the preferences menu label inside a row, using the shared MyChartText composable.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import epic.mychart.android.library.R

/**
 * The text is looked up from a string resource, so it follows the device locale.
 */
internal val PreferencesMenuItemLambda: @Composable RowScope.() -> Unit = {
    MyChartText(R.string.wp_menu_preferences, fontRamp = FontRamp.Body)
}
