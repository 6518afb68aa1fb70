/*
 * Shows one centered message from string resources as a lazy list item for an empty device list.
 */
package epic.mychart.android.library.accountsettings.accountsettings.devicelist

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import epic.mychart.android.library.R

/**
 * Its function type matches lazy list item content, so the object itself can be given as that
 * content.
 */
object NoDevicesText : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // fillMaxWidth lets TextAlign.Center center the text across the item's width rather than
        // within the text's own width.
        MyChartText(
            text = LocalContext.current.getString(R.string.wp_account_settings_no_devices),
            modifier = Modifier
                .padding(8.dp)
                .fillMaxWidth(),
            fontRamp = FontRamp.Body,
            textAlign = TextAlign.Center
        )
    }
}
