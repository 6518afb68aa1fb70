/*
 * Renders a location option as a dropdown row showing only its country, the same text the sheet
 * click action stores as the selected text.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.MyChartText
import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption

// Shows the country name of the location option
@Composable
internal fun RowScope.LocationSheetItemText(location: LocationOption) {
    MyChartText(location.country)
}
