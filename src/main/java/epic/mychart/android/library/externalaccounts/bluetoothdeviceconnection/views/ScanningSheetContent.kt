package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Create the content for the scanning with a Bluetooth device help menu.
 *
 * @param title The title of the pairing device help menu.
 * @param body The body text of the pairing device help menu.
 */
internal class ScanningSheetContent(private val title: String, private val body: String)
    : @Composable ColumnScope.() -> Unit  {
    /**
     * Implementing the composable function type lets an instance be passed wherever ColumnScope
     * content is expected.
     */
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The column scope parameter is unused, and the troubleshooting view only needs the
        // context, title and body.
        TroubleshootingView(LocalContext.current, title, body)
    }
}
