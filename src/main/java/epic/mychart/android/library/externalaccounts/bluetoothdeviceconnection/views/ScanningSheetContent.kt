package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Create the content for the scanning with a Bluetooth device help menu.
 *
 * @param supportEmail The support email address shown in the help menu.
 * @param supportPhone The support phone number shown in the help menu.
 */
@Composable
internal fun ColumnScope.ScanningSheetContent(supportEmail: String?, supportPhone: String?) {
    // The column scope is unused, and the troubleshooting view only needs the context and the
    // support contacts.
    TroubleshootingView(LocalContext.current, supportEmail, supportPhone)
}
