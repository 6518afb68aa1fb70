/*
 * Checked-change handler for one organization row. It stores the new value in shared state, hides
 * the soft keyboard when a controller is available, and then passes the selection for this server
 * on.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import epic.mychart.android.library.prelogin.WebServer

internal class OrgCheckedChangeHandler(
    private val isSelected: MutableState<Boolean>,
    private val keyboardController: SoftwareKeyboardController?,
    private val server: WebServer,
) : ((Boolean) -> Unit) {
    override fun invoke(checked: Boolean) {
        isSelected.value = checked
        keyboardController?.hide()
        // This reads the state that was just written, so it passes the same value as checked.
        setServerSelected(isSelected.value, server)
    }
}
