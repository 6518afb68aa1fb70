package edu.alrizo.alrizo.portal

import android.widget.EditText
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.TwoFactorWorkflowActivity
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.StandIn
import epic.mychart.android.library.general.CustomStrings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

/** The portal login's two-step verification and the organization's pre-login calls, from the app's sign-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalLoginFlowTest {

    private lateinit var login: android.app.Activity

    /** Signs in as the data's person, whose login asks for a code sent by e-mail: the two-step screen. */
    private fun twoFactorScreen(): TwoFactorWorkflowActivity {
        val data = JSONObject(PortalRun.data("\"messages\": []",
            "\"twoFactorRequired\": true, \"TwoFactorAllowedDestinations\": \"2\", \"MaskedEmail\": \"r***@example.org\"").readText())
        data.getJSONObject("portal").put("customStrings", JSONObject().put("ALRIZO", JSONObject().put("Messages", "Clinic mail")))
            .put("loginInformation", JSONObject().put("AvailablePreloginFeatures", 0).put("Features", org.json.JSONArray()))
        AppRun.start(StandIn.data(data.toString()))
        login = AppRun.openLogin(PortalRun.USER, PortalRun.PASSWORD)
        val twoFactor = Robolectric.buildActivity(TwoFactorWorkflowActivity::class.java,
            AppRun.started(TwoFactorWorkflowActivity::class.java)).setup().get()
        AppRun.idle(3000)
        return twoFactor
    }

    /** "How does this work?" opens the steps, each with its numbered badge tinted in the organization's colour. */
    @Test
    fun theStepsOfTheTwoStepVerificationShow() {
        val twoFactor = twoFactorScreen()
        AppRun.click(twoFactor, twoFactor.getString(R.string.wp_two_factor_onboarding_button))
        AppRun.idle()
        AppRun.assertShows(twoFactor, twoFactor.getString(R.string.wp_two_factor_onboarding_title), "1",
            twoFactor.getString(R.string.wp_two_factor_onboarding_step_two), "2")
    }

    @Test
    fun theCodeSentAtLoginIsResentAndOnlyTheNewOneCompletesTheLogin() {
        val twoFactor = twoFactorScreen()
        println("== Screen TwoFactorWorkflowActivity: ${AppRun.texts(twoFactor)}")
        AppRun.assertShows(twoFactor, "r***@example.org")
        // Its title starts right at the bar's foot (the window's inset padding, not a second bar's height of blank).
        val title = edu.alrizo.alrizo.Screens.top(twoFactor.findViewById<android.view.View>(R.id.wp_title_text_view))
        assertTrue(title >= twoFactor.supportActionBar!!.height && title <= twoFactor.supportActionBar!!.height + 4)
        // The Verify button is on the screen, below the animation.
        val verify = twoFactor.findViewById<android.view.View>(R.id.wp_authenticate_code_button)
        assertTrue(verify.getGlobalVisibleRect(android.graphics.Rect()) && verify.height > 0)
        val person = AppRun.server.record().`object`("portal").getJSONObject("U-200")
        val first = person.getJSONObject("twoFactorCode").getString("Code")
        AppRun.click(twoFactor, twoFactor.getString(R.string.wp_two_factor_resend_code_button))
        val code = AppRun.await("no new code was sent") { person.getJSONObject("twoFactorCode").getString("Code").takeIf { it != first } }
        assertEquals("2", person.getJSONObject("twoFactorCode").getString("Destination"))
        // The gif of the result animates on every frame: frames are held for the rest of the run.
        ShadowChoreographer.setPaused(true)
        val entry = twoFactor.findViewById<EditText>(R.id.wp_code_edit_text)
        val toasts = AppRun.await("the new code was not confirmed") { ShadowToast.shownToastCount().takeIf { it > 0 } }
        entry.setText(first)
        AppRun.click(twoFactor, twoFactor.getString(R.string.wp_two_factor_authenticate_code_button))
        AppRun.await("the old code was not refused") { (ShadowToast.shownToastCount() > toasts).takeIf { it } }
        assertEquals(twoFactor.getString(R.string.wp_twofactor_incorrectinput), ShadowToast.getTextOfLatestToast())
        assertFalse(twoFactor.isFinishing || person.has("twoFactorVerified"))
        entry.setText(code)
        AppRun.click(twoFactor, twoFactor.getString(R.string.wp_two_factor_authenticate_code_button))
        AppRun.await("the login did not complete", 40) { login.isFinishing.takeIf { it } }
        assertTrue(twoFactor.isFinishing && person.has("twoFactorVerified"))
        assertEquals("Clinic mail", CustomStrings.getString(twoFactor, CustomStrings.StringType.MESSAGES_TITLE))
    }
}
