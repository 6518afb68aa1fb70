/*
 * Hosts the appointment arrival permissions step as a full-screen captured workflow page.
 * newInstance stores a UserContext in the fragment arguments, the userContext getter reads it
 * back, and ComposableContent passes it to PermissionFragmentContainer as the workflow body. The
 * host's top bar and close button are turned off, so the only exit is the workflow view's cancel
 * button, which closes this fragment through its component host.
 */
package epic.mychart.android.library.location.fragments

import android.os.Build
import android.os.Bundle
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ProgressDotDetails
import com.brivitra.patientengagement.core.session.UserContext
import epic.mychart.android.library.R

class AppointmentArrivalPermissionsDisplayFragment : ComposableHostComponentFragment() {

    @Composable
    override fun getTitle(): String = ""

    override fun shouldShowCloseButton(): Boolean = false

    override fun shouldShowTopBar(): Boolean = false

    /**
     * Returning true leaves start and end insets to this content, which passes the current
     * insetsState value to the workflow view as customWindowInsets.
     */
    override fun composableContentWillHandleStartAndEndInsets(): Boolean = true

    @Composable
    override fun ComposableContent(padding: Float) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The cancel lambda needs the labeled this to reach the fragment, since a bare this
            // inside the nested lambdas would not refer to it.
            CapturedWorkflowView(
                CapturedWorkflowDetails(
                    activityTitle = LocalContext.current.getString(R.string.wp_account_settings_appointment_arrival_title),
                    headerImageContent = null,
                    bodyContent = { PermissionFragmentContainer(userContext) },
                    // The permissions fragment has its own buttons, so this area stays empty.
                    buttonContent = {},
                    progressDots = ProgressDotDetails(1, 2),
                    showCancelButton = true,
                    onCancelButtonPressed = { closeFragment(this@AppointmentArrivalPermissionsDisplayFragment) }),
                customWindowInsets = insetsState.value
            )
        }
    }

    /**
     * Read from the arguments on every access rather than cached, and null when there are no
     * arguments or no value under the key.
     */
    private val userContext: UserContext?
        get() {
            // API 33 and later use the typed getParcelable overload; older versions fall back to
            // the untyped call, whose result type comes from the property.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments?.getParcelable(KEY_USER_CONTEXT, UserContext::class.java)
            } else {
                arguments?.getParcelable(KEY_USER_CONTEXT)
            }
        }

    companion object {
        /**
         * newInstance and the userContext getter must use this same key, or the getter returns
         * null.
         */
        private val KEY_USER_CONTEXT: String = "userContext"

        /**
         * Passing the UserContext through fragment arguments lets it survive when the framework
         * recreates the fragment.
         */
        fun newInstance(userContext: UserContext): AppointmentArrivalPermissionsDisplayFragment {
            return AppointmentArrivalPermissionsDisplayFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_USER_CONTEXT, userContext)
                }
            }
        }

        /**
         * If the fragment has no component host, the safe call means nothing is closed.
         */
        private fun closeFragment(fragment: AppointmentArrivalPermissionsDisplayFragment) {
            (fragment.getComponentHost())?.closeComponentFragment(fragment.id)
        }
    }
}
