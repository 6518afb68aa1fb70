package edu.alrizo.alrizo.portal

import com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.StandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/** The portal's login from the app's sign-in, with the organization's terms when the data asks for them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalLoginTest {

    @Test
    fun theTermsShowAndAcceptingThemIsKeptAndTheLoginCompletes() {
        val data = JSONObject(PortalRun.data("\"messages\": []").readText())
        data.getJSONObject("portal").put("termsConditions", "Use of this portal is subject to the clinic's privacy policy.")
            .getJSONObject("U-200").put("ShowTerms", "1")
        AppRun.start(StandIn.data(data.toString()))
        val login = AppRun.openLogin(PortalRun.USER, PortalRun.PASSWORD)
        val intent = AppRun.started(OrgTermsConditionsView::class.java)
        val terms = Robolectric.buildActivity(OrgTermsConditionsView::class.java, intent).setup().get()
        AppRun.idle(3000)
        AppRun.assertShows(terms, "Accept")
        // The screen's progress indicator animates on every frame once it is accepted: frames are held for the rest of the run.
        ShadowChoreographer.setPaused(true)
        AppRun.click(terms, "Accept")
        AppRun.await("the login did not complete") { login.isFinishing.takeIf { it } }
        val person = AppRun.server.record().`object`("portal").getJSONObject("U-200")
        assertEquals("0", person.getString("ShowTerms"))
        assertTrue(person.has("termsAccepted"))
    }
}
