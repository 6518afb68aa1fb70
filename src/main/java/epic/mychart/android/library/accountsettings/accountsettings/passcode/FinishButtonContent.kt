package epic.mychart.android.library.accountsettings.accountsettings.passcode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import epic.mychart.android.library.R

/**
 * Provides the button-style UI for the passcode entry form
 * @param onFinish The callback to execute on click
 * @param buttonState The flag state that determines whether the button will be enabled or disabled
 */
internal class  FinishButtonContent(private val onFinish: () -> Unit,
                            private val buttonState: MutableState<Boolean>) : @Composable () -> Unit {

    /**
     * Runs in composition, so the label is resolved from the current context on each
     * recomposition.
     */
    @Composable
    override fun invoke() {
        val label = LocalContext.current.getString(R.string.wp_generic_finish)

        // The button reads the shared state, so toggling that flag elsewhere enables or disables
        // it without rebuilding this class.
        BasicButtonView(listOf(
            ButtonDetail(label, remember(onFinish) { { onFinish() } },
                buttonDisabled = buttonState)))
    }
}
