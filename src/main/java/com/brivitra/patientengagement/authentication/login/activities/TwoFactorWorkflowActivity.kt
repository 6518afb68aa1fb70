package com.brivitra.patientengagement.authentication.login.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.authentication.fragments.TwoFactorEnrollmentFragment
import com.brivitra.patientengagement.authentication.interfaces.LoginStateListener
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.authentication.utilities.TwoFactorHelper
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.compat.getSerializableCompat
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException

/**
 * Hosts the two-factor screens of a login: the enrollment a login asks for, or the sending and
 * checking of a code. The screens move on inside this activity; once the user is verified or has
 * given up, the login is told through [ACTION_TWO_FACTOR_COMPLETE] and the activity closes.
 */
class TwoFactorWorkflowActivity : PreloginActivity(), IComponentHost, LoginStateListener {

    companion object {
        const val ACTION_TWO_FACTOR_COMPLETE =
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE"
        const val EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE = "IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE"

        private const val EXTRA_USER_CONTEXT = "TwoFactorWorkflowActivity#EXTRA_USER_CONTEXT"
        private const val EXTRA_TWO_FACTOR_INFORMATION = "TwoFactorWorkflowActivity#EXTRA_TWO_FACTOR_INFORMATION"
        private const val EXTRA_ENROLLMENT = "TwoFactorWorkflowActivity#EXTRA_ENROLLMENT"

        /**
         * @param isEnrollment true to enroll the user, false to send and check a code
         */
        @JvmStatic
        fun makeIntent(context: Context, userContext: UserContext?, twoFactorInformation: TwoFactorInformation?, isEnrollment: Boolean): Intent =
            Intent(context, TwoFactorWorkflowActivity::class.java)
                .putExtra(EXTRA_USER_CONTEXT, userContext)
                .putExtra(EXTRA_TWO_FACTOR_INFORMATION, twoFactorInformation)
                .putExtra(EXTRA_ENROLLMENT, isEnrollment)
    }

    private var allowPopUps = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.wp_two_factor_workflow_container })
        // After recreation the fragment manager restores the screen that was showing.
        if (savedInstanceState == null) {
            val extras = intent.extras ?: Bundle()
            val userContext = extras.getParcelableCompat(EXTRA_USER_CONTEXT, UserContext::class.java)
            val information = extras.getSerializableCompat(EXTRA_TWO_FACTOR_INFORMATION, TwoFactorInformation::class.java)
            val firstFragment = if (extras.getBoolean(EXTRA_ENROLLMENT)) {
                TwoFactorEnrollmentFragment.newInstance(userContext, information)
            } else {
                TwoFactorHelper.createFragment(userContext, TwoFactorWorkflow.LOGIN, information)
            }
            showFragment(firstFragment, false)
        }
    }

    /**
     * The screens report the end of the workflow here: authenticated when the code was accepted
     * (or the user was exempted), not authenticated when the user gave up.
     */
    override fun onLoginStateChanged(isAuthenticated: Boolean, hasRefreshToken: Boolean) {
        BroadcastManager.sendLocalBroadcast(this, Intent(ACTION_TWO_FACTOR_COMPLETE)
            .putExtra(EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE, isAuthenticated))
        setResult(if (isAuthenticated) RESULT_OK else RESULT_CANCELED)
        finish()
    }

    private fun showFragment(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.wp_two_factor_workflow_container, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    //region IComponentHost

    override fun allowPopUpInterruptions(): Boolean = allowPopUps

    override fun setAllowPopUpInterruptions(allow: Boolean) {
        allowPopUps = allow
    }

    override fun canCommitFragmentTransactions(): Boolean = !isFinishing && !supportFragmentManager.isStateSaved

    override fun closeComponentFragment(resultCode: Int) {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            setResult(resultCode)
            finish()
        }
    }

    override fun launchComponentFragment(fragment: Fragment, clearCurrentTasks: NavigationType) =
        launchComponentFragment(fragment, clearCurrentTasks, null)

    /**
     * DRILLDOWN pushes the screen onto the back stack, REPLACEMENT and NEW_WORKFLOW clear the
     * stack first, and ALERT shows a dialog.
     */
    override fun launchComponentFragment(fragment: Fragment, navigationType: NavigationType, animationSharedElements: Array<Pair<View, String>>?) {
        when (navigationType) {
            NavigationType.DRILLDOWN -> showFragment(fragment, true)
            NavigationType.REPLACEMENT, NavigationType.NEW_WORKFLOW -> {
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                showFragment(fragment, false)
            }
            NavigationType.ALERT, NavigationType.INFORMATION_POPOVER -> (fragment as? DialogFragment)?.show(supportFragmentManager, null)
        }
    }

    /** The screens show their own errors; the host leaves them be. */
    override fun handleWebServiceTaskFailed(error: WebServiceFailedException?): Boolean = false

    override fun handleWebServiceTaskFailedAndClose(error: WebServiceFailedException?): Boolean {
        onLoginStateChanged(false, false)
        return true
    }

    override fun setComponentTitle(title: String?) {
        setTitle(title)
    }

    //endregion
}
