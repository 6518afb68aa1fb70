/*
 * Supplies the Compose header and body pieces for the passcode captured workflow as stored
 * lambdas, so a workflow view can take them as plain values. The body reads its title and
 * description from string resources during composition.
 */
package epic.mychart.android.library.accountsettings.accountsettings.passcode

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView
import epic.mychart.android.library.R

internal object PasscodeComposables {
    /**
     * The Boolean argument is ignored, so this header looks the same in every state.
     */
    val passcodeHeaderLambda: @Composable (Boolean) -> Unit = { _ ->
        BasicHeaderImageView(R.drawable.wp_passcode_captured_workflow)
    }

    /**
     * This lambda matches passcodeHeaderLambda exactly, with the same image and its Boolean also
     * unused.
     */
    val secondaryHeaderLambda: @Composable (Boolean) -> Unit = { _ ->
        BasicHeaderImageView(R.drawable.wp_passcode_captured_workflow)
    }

    val manageBodyLambda: @Composable () -> Unit = {
        val title = LocalContext.current.getString(R.string.wp_account_settings_manage_passcode)
        val description = LocalContext.current.getString(R.string.wp_account_settings_manage_passcode_description)
        BasicBodyView(title, description)
    }
}
