package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.MyChartText

// Shows the text name of the location item
@Composable
internal fun RowScope.LocationItemText(text: String) {
    // The text is a RowScope extension so it can only be placed inside a row, such as a dropdown
    // menu item.
    MyChartText(text)
}
