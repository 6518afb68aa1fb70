/*
 * Shows a two-factor enrollment screen built with Compose, picking a required or an optional view
 * from the onboarding component API, or handing off at once to the opt-in confirmation fragment
 * when that API is not registered. The user context and two-factor information are stored in the
 * arguments bundle by newInstance and read back from it each time they are needed. Each user
 * action in the view routes to a private method that usually shows the onboarding loading
 * indicator, then asks the host captured in onAttach to push a fragment or an alert. Cancelling
 * sends a local broadcast and logs out. An optional exemption action runs a coroutine parented to
 * the process lifecycle and notifies the login listener when exemption succeeds.
 */
package com.brivitra.patientengagement.authentication.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.authentication.interfaces.LoginStateListener
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.authentication.utilities.TwoFactorHelper
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.compat.getSerializableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.job

/**
 * This fragment is used to perform two-factor enrollment.
 */
internal class TwoFactorEnrollmentFragment : Fragment() {
    /**
     * Set in onAttach only when the attaching context implements IComponentHost. While it is null,
     * every launch method below returns without navigating.
     */
    private var host: IComponentHost? = null
    /**
     * Also set in onAttach; it is used only to report a successful exemption.
     */
    private var listener: LoginStateListener? = null

    companion object {
        /**
         * Build a new instance of a two-factor enrollment component fragment
         * @param context The user context for which to perform enrollment.
         * @param twoFactorInformation The information gathered regarding the user to enroll.
         * @return A new instance of this fragment.
         */
        @JvmStatic
        fun newInstance(context: UserContext?, twoFactorInformation: TwoFactorInformation?): TwoFactorEnrollmentFragment {
            // The bundle keys must match those read by getUserContext and getTwoFactorInformation.
            // Null arguments are stored as they are, and the readers then return null.
            val fragment = TwoFactorEnrollmentFragment()
            val args = Bundle()
            args.putParcelable("userContext", context)
            args.putSerializable("twoFactorInformation", twoFactorInformation)
            fragment.arguments = args
            return fragment
        }

        /**
         * Both helpers look up the onboarding API on every call. If that API is not registered,
         * showing or hiding the indicator is silently skipped.
         */
        private fun showOnboardingIndicator(activity: Context) {
            val onboardingAPI = ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
            onboardingAPI?.showOnboardingLoadingIndicator(activity)
        }

        private fun hideOnboardingIndicator(activity: Context) {
            val onboardingAPI = ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
            onboardingAPI?.hideOnboardingLoadingIndicator(activity)
        }
    }

    /**
     * Returns null when the fragment has no arguments or the key holds no TwoFactorInformation.
     */
    private fun getTwoFactorInformation(): TwoFactorInformation? {
        val savedState = arguments
        if (savedState != null) {
            return savedState.getSerializableCompat("twoFactorInformation", TwoFactorInformation::class.java)
        }
        return null
    }

    private fun getUserContext(): UserContext? {
        val savedState = arguments
        return if (savedState != null) {
            savedState.getParcelableCompat("userContext", UserContext::class.java)
        } else {
            null
        }
    }

    /**
     * Missing information counts as required. Otherwise enrollment is required if the flag says
     * so, or if opt-in is not allowed. For example, isTwoFactorRequired false with allowOptIn()
     * true gives false, so the optional view is shown.
     */
    private fun isEnrollmentRequired(): Boolean {
        val info = getTwoFactorInformation() ?: return true
        return if (info.isTwoFactorRequired) {
            true
        } else {
            !info.allowOptIn()
        }
    }

    /**
     * Begins the two-factor enrollment workflow.
     */
    private fun launchRequiredEnrollment() {
        // Unlike the other launch methods, this one does not check for two-factor information. It
        // passes null as the third argument.
        if (host != null) {
            val twoFactorFragment = TwoFactorOnboardingFragment.newInstance(
                getUserContext(),
                TwoFactorWorkflow.ENROLLMENT, null
            )
            host?.launchComponentFragment(twoFactorFragment, NavigationType.DRILLDOWN)
        }
    }

    /**
     * Begins an originally-optional two-factor workflow.
     */
    private fun launchOptionalEnrollment() {
        // The information is read again for the call; the guard only ensures it was non-null when
        // checked.
        if (host != null && getTwoFactorInformation() != null) {
            val fragment = TwoFactorHelper.createFragment(
                getUserContext(),
                TwoFactorWorkflow.ENROLLMENT,
                getTwoFactorInformation()
            )
            host?.launchComponentFragment(fragment, NavigationType.DRILLDOWN)
        }
    }

    /**
     * Launches the opt-in confirmation fragment, replacing the current one.
     */
    private fun launchEnrollmentReplacement() {
        // Reached when no onboarding API exists and from the warning alert's confirm-labelled
        // button. REPLACEMENT navigation is used instead of DRILLDOWN.
        if (host != null && getTwoFactorInformation() != null) {
            val fragment = TwoFactorOptInConfirmationFragment.newInstance(
                getUserContext(),
                TwoFactorWorkflow.ENROLLMENT
            )
            host?.launchComponentFragment(fragment, NavigationType.REPLACEMENT)
        }
    }

    /**
     * Starts the first view of multi-view enrollment workflow.
     */
    private fun launchEnrollmentWithInfo() {
        // Used by proceedAfterOnboarding when the user's demographics can be updated.
        if (host != null && getTwoFactorInformation() != null) {
            val fragment = TwoFactorVerifyInformationFragment.newInstance(
                getUserContext(), getTwoFactorInformation(), TwoFactorWorkflow.ENROLLMENT
            )
            host?.launchComponentFragment(fragment, NavigationType.DRILLDOWN)
        }
    }

    /**
     * Bound to the enroll callback of both the required and the optional view. The indicator is
     * shown before the required workflow fragment is pushed.
     */
    private fun showLoadingThenEnroll() {
        val activity = requireContext()
        showOnboardingIndicator(activity)
        launchRequiredEnrollment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        val activity = requireContext()
        val composeView = ComposeView(activity)
        // Ties disposal of the composition to the fragment's view lifecycle rather than to the
        // window.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            // create compose view of UI
            Surface(modifier = Modifier.fillMaxSize()) {
                // Both stay null unless bypass exemption is allowed, in which case the views
                // receive null for the exemption label and action.
                var exemptionText: String? = null
                var exemptionAction: (() -> Unit)? = null

                if (getTwoFactorInformation()?.allowBypassExemption == true) {
                    exemptionText = getString(R.string.wp_two_factor_exemption_label)
                    exemptionAction = {
                        val activity = requireContext()
                        showOnboardingIndicator(activity)
                        CoroutineScope(Dispatchers.Main + SupervisorJob(ProcessLifecycleOwner.get().lifecycleScope.coroutineContext.job)).launch {
                            // The finally block hides the indicator whether exemption succeeds,
                            // returns false or throws.
                            try {
                                // With no user context, nothing is attempted, and the indicator
                                // shown above is still hidden.
                                getUserContext()?.let {
                                    val isExempted = TwoFactorHelper.exemptUserFromSecondaryValidation(activity, it)
                                    if (isExempted) {
                                        // Only a true result from the exemption call notifies the
                                        // listener.
                                        listener?.onLoginStateChanged(true, false)
                                    }
                                }
                            } finally {
                                hideOnboardingIndicator(activity)
                            }
                        }
                    }
                }

                // These wrappers give the views plain function values that call the fragment's
                // private methods.
                val launchEnrollment: () -> Unit = {
                    showLoadingThenEnroll()
                }

                val proceedAfterOnboarding: () -> Unit = {
                    proceedAfterOnboarding()
                }

                val warningAlert: () -> Unit = {
                    showWarningAlert()
                }

                val cancelAndLogout: () -> Unit = {
                    sendCancelBroadcastAndLogout()
                }
                // The API is looked up on each composition.
                val onboardingAPI = ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
                // Without the onboarding API, the Surface stays empty and navigation goes straight
                // to the opt-in confirmation fragment.
                if (onboardingAPI == null) {
                    launchEnrollmentReplacement()
                } else {
                    // Both views share the enroll, proceed and exemption arguments. The required
                    // view receives cancel-and-logout in the slot where the optional view receives
                    // the warning alert.
                    if (isEnrollmentRequired()) {
                        onboardingAPI.TwoFactorEnrollmentRequiredView(
                            launchEnrollment,
                            proceedAfterOnboarding,
                            cancelAndLogout,
                            exemptionText,
                            exemptionAction
                        )
                    } else {
                        onboardingAPI.TwoFactorEnrollmentOptionalView(
                            launchEnrollment,
                            proceedAfterOnboarding,
                            warningAlert,
                            exemptionText,
                            exemptionAction
                        )
                    }
                }
            }
        }
        return composeView
    }

    /**
     * Shows the indicator, then opens the verify-information screen if demographics can be
     * updated, or else the optional enrollment fragment. That fragment is also skipped if the
     * information is missing.
     */
    private fun proceedAfterOnboarding() {
        val activity = requireContext()
        showOnboardingIndicator(activity)
        // The `== true` comparison turns a null result, from missing information, into false.
        val updateDemographics = getTwoFactorInformation()?.canUpdateDemographics(getUserContext()) == true
        if (updateDemographics) {
            launchEnrollmentWithInfo()
        } else {
            launchOptionalEnrollment()
        }
    }

    private fun sendCancelBroadcastAndLogout() {
        // The extras mark the two-factor workflow as not complete and cancelled by the user. The
        // broadcast is sent before logout so that receivers see it first.
        val completedIntent = Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE")
        completedIntent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", false)
        completedIntent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", true)
        val activity = requireContext()
        BroadcastManager.sendLocalBroadcast(activity, completedIntent)
        // If applicationApi is null, the logout call is skipped.
        applicationApi?.logout(requireContext())
    }

    /**
     * The indicator is shown before the alert. It is hidden by the cancel-labelled button or by
     * the cancel listener, but not by the confirm-labelled button, which proceeds to the
     * replacement fragment.
     */
    private fun showWarningAlert() {
        val activity = requireContext()
        showOnboardingIndicator(activity)
        val title = getString(R.string.wp_two_factor_enrollment_warning_title)
        val message = getString(R.string.wp_two_factor_enrollment_warning_message)

        val alertFragment = AlertUtil.makeAlertFragment(
            activity,
            getUserContext(),
            title,
            message,
            true
        )
        // The positive button carries the cancel label and only hides the indicator; the negative
        // button below carries the confirm label.
        alertFragment.addPositiveButton(
            getString(R.string.wp_two_factor_enrollment_warning_cancel_button)
        ) { dialog: DialogInterface, which: Int ->
            // User clicked cancel if we reach this point, which will have no effect other than dismissal.
            hideOnboardingIndicator(activity)
        }
        alertFragment.addNegativeButton(
            getString(R.string.wp_two_factor_enrollment_warning_confirm_button)
        ) { dialog: DialogInterface, which: Int ->
            launchEnrollmentReplacement()
        }
        // Covers dismissal without either button, so the indicator does not stay visible.
        alertFragment.addCancelListener { dialog: DialogInterface? ->
            hideOnboardingIndicator(activity)
        }
        // When host is null, the alert is built but never shown.
        host?.launchComponentFragment(alertFragment, NavigationType.ALERT)
    }

    /**
     * Only a context that implements each interface is captured. Otherwise the field stays as it
     * was.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IComponentHost) {
            host = context
        }
        if (context is LoginStateListener) {
            listener = context
        }
    }
}
