package edu.alrizo.alrizo.portal

import com.alrizo.patient.R as AppR
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.StandIn
import epic.mychart.android.library.components.ComponentActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The custom links from the start: the patient home (the React Native screen "patient", whose
 * native side the test calls as the bridge would: the JavaScript engine isn't rebuilt) shows the
 * data's custom link, a feature in EPICLINK mode, and tapping it opens the portal page its link names (or, for a
 * patient denied that feature, the refusal). The shipped patient home also links the current hospital stay,
 * and the portal's alerts badge its features. Campaigns and the portal home feed have no way in from the app: only the portal's own
 * main screen shows them, and the app never opens it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "w400dp-h3000dp")
class PortalCustomLinksTest {

    /** One user (Sam) whose patient home holds the custom link, a portal person with the security points given. */
    private fun data(points: String) = StandIn.data(
        """{"users": [{"userName": "sam@example.org", "password": "pw-1", "accounts": ["P1"], "identity": {"Id": "i1",
              "UserId": "U1", "FirstName": "Sam", "LastName": "Reyes", "FullName": "Sam Reyes", "Initials": "SR",
              "Email": "sam@example.org", "IsValidated": true, "PatientId": "P1", "AccountType": "Patient"}}],
            "patients": [{"Id": "P1", "Type": "Patient", "IsProxy": false, "IsRegistered": true, "EpicInternalPatientId": "WP-1",
              "Name": {"FirstName": "Sam", "LastName": "Reyes", "FullName": "Sam Reyes", "Initials": "SR"}}],
            "application": {"minimumVersion": "14.0"},
            "portal": {"U1": {"AuthUsername": "U1", "AccountID": "WP-1", "Name": "Sam Reyes", "IsPatient": true,
              "ShowTerms": "0", "TicketTimeout": 30, "DeviceTimeout": 30, "Available2014Features": 18, "Available2015Features": 1,
              "Available2016Features": 2, "Available2017Features": 223808, "Available2018Features": 676200, "Available2019Features": 4194315,
              "Available2020Features": 8, "Available2023Features": 256, "FeatureInformation": $points,
              "PatientAccesses": [{"AccountID": "WP-1", "DisplayName": "Sam", "Name": "Sam Reyes", "IsSelfProxy": true, "Status": 1, "FeatureInformation": $points}]},
              "patients": [{"AccountID": "WP-1", "appointments": []}]},
            "patientHome": {"P1": {"Sections": [{"Title": "Links", "Layout": "REGULAR", "Features": [
              {"Id": "epiclink", "Switch": "EPICLINK", "Title": "Visitor guide", "Url": "epichttp://onmyway", "Tags": []}]}]}}}"""
    )

    private fun sam(points: String = POINTS) = AppRun.signIn("sam@example.org", "pw-1", data(points))

    @Test
    fun theCustomLinkShowsOnThePatientHomeAndOpensItsPortalPage() {
        val page = PortalRun.page(PortalRun.next(PortalRun.patientHome(sam(), "Visitor guide")))
        assertTrue(page, page.contains("<h1>OnMyWay</h1>"))
    }

    @Test
    fun aCustomLinkToAFeatureThePatientIsDeniedShowsTheRefusal() {
        val main = PortalRun.patientHome(sam("""{"EnabledFeatures": ["DENYONMYWAY"]}"""), "Visitor guide")
        val refusal = main.getString(AppR.string.fragment_native_my_chart_new_access_denied_dialog_message)
        AppRun.await("no refusal shows") { AppRun.texts(main).contains(refusal).takeIf { it } }
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.component?.className == ComponentActivity::class.java.name })
    }

    /** On the shipped data: the patient home's stay link opens MyChart Now with the current stay's widgets. */
    @Test
    fun theStayLinkOpensTheCurrentStaysWidgets() {
        val main = PortalRun.patientHome(AppRun.signIn("jordan.avery@example.org", "Harbor-Light-42"), "Hospital stay")
        AppRun.assertShows(PortalRun.next(main), "Your hospital stay", "12/12/2026", "Waiting for your chest X-ray", "Radiology will call for you shortly.")
    }

    /** The portal's alerts (the access has ALERTS) badge the patient home's features: the patient's two unread messages. */
    @Test
    fun thePortalsAlertsBadgeThePatientHomesFeatures() {
        val data = JSONObject(data("""{"EnabledFeatures": ["ALERTS"]}""").readText()).apply {
            getJSONObject("portal").getJSONArray("patients").getJSONObject(0).put("messages",
                JSONArray("""[{"ObjectID": "M1", "Read": false}, {"ObjectID": "M2", "Read": true}, {"ObjectID": "M3", "Read": false}]"""))
            getJSONObject("patientHome").getJSONObject("P1").getJSONArray("Sections").getJSONObject(0).getJSONArray("Features")
                .put(JSONObject("""{"Id": "messages", "Switch": "EPIC", "Title": "Inbox", "Tags": []}"""))
        }
        val main = AppRun.signIn("sam@example.org", "pw-1", StandIn.data(data.toString()))
        PortalRun.showPatientHome(main, "Inbox")
        AppRun.await("the inbox shows no badge of 2") { AppRun.texts(main).let { it.getOrNull(it.indexOf("Inbox") + 1) == "2" }.takeIf { it } }
    }

    private companion object {
        const val POINTS = """{"EnabledFeatures": ["MEDSREVIEW", "PROVIDERWIDGETLIST"]}"""
    }
}
