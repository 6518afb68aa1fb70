package com.brivitra.patientengagement.authentication

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * A version of our web container's webview fragment manager designed specifically to handle our two-factor workflow.
 * It closes when the two-factor workflow reaches a completed step.
 */
class TwoFactorWebViewFragmentManager : MyChartWebViewFragmentManager() {

    /**
     * Quick reference utility for determining whether the current page represents a completed workflow step.
     */
    private val MyChartWebViewFragment.isWorkflowComplete: Boolean
        get() = MyChartWebWorkflowStep.fromUrl(currentUrl).let { step ->
            when (step) {
                // Only the two completed steps count. Any other step, including one not recognized
                // from the URL, counts as incomplete.
                MyChartWebWorkflowStep.COMPLETE, MyChartWebWorkflowStep.COMPLETE_AND_CLOSE -> true
                else -> false
            }
        }

    /**
     * Custom override which handles navigate-up behavior so that back navigation only closes the fragment
     * once the workflow is complete.
     *
     * @param fragment The fragment which is receiving the navigation-up/back-button navigation update.
     */
    override fun onBackNavigationStarted(fragment: MyChartWebViewFragment) {
        // Back navigation is ignored until the workflow is complete, so the user can't leave the
        // two-factor flow partway through.
        if (fragment.isWorkflowComplete) {
            // If the workflow is complete, we'll want to close.
            onMyChartRequestsClose(fragment)
        }
    }

    /**
     * Custom override which displays a modal telling the user they must log out, and performs the logout
     * once the user has dismissed the modal.
     *
     * @param fragment The fragment that is receiving a forced-logout event.
     */
    override fun onForcedLogout(fragment: MyChartWebViewFragment) {
        // The resulting logout will come when the user has dismissed the alert.

        // First, let's verify that we have a context with which to display an alert.
        val context = fragment.context
        // The fragment has no context when it is detached, so no alert can be shown and logout
        // happens right away.
        if (context == null) {
            // No context, so we can't show an alert. Just show the default logout behavior.
            super.onForcedLogout(fragment)
            // Returning here stops the alert path from running after the default logout has
            // already started.
            return
        }

        // Disable navigation in the fragment so the user can't move around while the alert is presented.
        fragment.setNavigationEnabled(false)

        // Init and display our alert
        AlertUtil.makeAlertFragment(
            context,
            ContextProvider.getThemeForCurrentOrganization(),
            context.getString(R.string.wp_two_factor_error_must_logout_title),
            context.getString(R.string.wp_two_factor_error_must_logout_message),
            false
        ).apply {
            // Add an OK button that, when tapped, will re-enable navigation and log out.
            addOKButton(context) { dialog, which ->
                fragment.setNavigationEnabled(true)
                // Logout is deferred until OK is tapped. The alert is built as non-cancelable by
                // the false argument, so this button is the one way out.
                super.onForcedLogout(fragment)
            }
        }.show(fragment.childFragmentManager, null)
    }

    /**
     * Custom handling of our status to close the web view fragment. If we're handling closure upon workflow completion,
     * then we trigger a broadcast to refresh the account settings.
     *
     * @param fragment The fragment which should close.
     * @param listener An optional listener which should be called after the completion of this action.
     */
    override fun onWebViewWillClose(fragment: MyChartWebViewFragment, listener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?) {
        // Check if we're closing after workflow completion.
        if (fragment.isWorkflowComplete) {
            // With no context, the refresh broadcast is skipped, but the fragment still closes
            // through super below.
            fragment.context?.also { context ->
                // We have a context, so we can refresh the account settings.
                BroadcastManager.sendLocalBroadcast(
                    context,
                    "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS"
                )
            }
        }

        // Call super for default closure behavior.
        super.onWebViewWillClose(fragment, listener)
    }

    /**
     * This manager never supports the H2G launch context.
     */
    override fun supportsH2GLaunchContext(): Boolean = false
}
