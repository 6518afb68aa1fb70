package com.brivitra.patientengagement.authentication.login.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.authentication.fragments.TwoFactorDeliveryFragment
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The login's two-factor intent opens the code screens, and their end is told to the login. */
@RunWith(RobolectricTestRunner::class)
class TwoFactorWorkflowActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun authenticationIntentOpensDeliveryChoiceWithLoginsMethods() {
        val intent = AuthenticationComponentAPI().getIntentForTwoFactorAuthentication(
            context, UserContext(null, null), arrayOf("1", " 2", "9"), true, "***-1234", "j***@example.org")
        val activity = Robolectric.buildActivity(TwoFactorWorkflowActivity::class.java, intent).setup().get()

        // Two methods to choose from, so the delivery choice comes first.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.wp_two_factor_workflow_container)
        assertTrue(fragment is TwoFactorDeliveryFragment)
        val info = fragment!!.requireArguments().getSerializable("twoFactorInformation") as TwoFactorInformation
        assertEquals(listOf(TwoFactorDeliveryMethod.SMS, TwoFactorDeliveryMethod.Email), info.userDeliveryMethods)
        assertEquals(true, info.allowBypassExemption)
        assertEquals("***-1234", info.getPhoneNumberForDisplay(TwoFactorWorkflow.LOGIN))
        assertEquals("j***@example.org", info.getEmailAddressForDisplay(TwoFactorWorkflow.LOGIN))
    }

    @Test
    fun givingUpTellsLoginNotCompleteAndCloses() {
        val received = mutableListOf<Intent>()
        BroadcastManager.registerLocalReceiver(context, object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { received.add(i) }
        }, TwoFactorWorkflowActivity.ACTION_TWO_FACTOR_COMPLETE)
        val intent = AuthenticationComponentAPI().getIntentForTwoFactorAuthentication(
            context, UserContext(null, null), arrayOf("1", "2"), false, null, null)
        val activity = Robolectric.buildActivity(TwoFactorWorkflowActivity::class.java, intent).setup().get()

        activity.onLoginStateChanged(false, false)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertFalse(received.single().getBooleanExtra(TwoFactorWorkflowActivity.EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE, true))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
