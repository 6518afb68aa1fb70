package edu.alrizo.alrizo.portal

import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.StandIn
import edu.alrizo.alrizo.utility.EpicLibrary
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import java.util.Date
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The portal's appointments from the patient home's link to them (the shipped data's), and the check-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalAppointmentsTest {

    private val listener = object : EpicLibrary.EpicFunctionalityListener {
        override fun onFailure() = throw AssertionError("the portal refused the feature")
    }

    /** The shipped data without the scheduling feature (the list's schedule button relays itself out on every layout pass). */
    private fun data(change: JSONObject.() -> Unit = {}) = JSONObject(StandIn.shippedData.readText()).apply(change).apply {
        val features = getJSONObject("portal").getJSONObject("7D3E9A12-4B6C-4F1E-8A2D-5C9B0E7F3A61").getJSONArray("PatientAccesses")
            .getJSONObject(0).getJSONObject("FeatureInformation")
        features.put("EnabledFeatures", JSONArray((0 until features.getJSONArray("EnabledFeatures").length())
            .map { features.getJSONArray("EnabledFeatures").getString(it) }.filter { it != "APPTSCHEDULE" } + "APPTREVIEW"))
        getJSONObject("portal").getJSONObject("7D3E9A12-4B6C-4F1E-8A2D-5C9B0E7F3A61").put("Available2017Features", 4)
    }.let { StandIn.data(it.toString()) }

    @Test
    fun theUpcomingAppointmentsShow() {
        // The video visit on the consultation's morning, half an hour earlier as written but in a later offset (16:00 UTC, after 14:30).
        val main = AppRun.signIn("jordan.avery@example.org", "Harbor-Light-42", data {
            getJSONObject("portal").getJSONArray("patients").getJSONObject(0).getJSONArray("appointments").getJSONObject(1)
                .put("DateTime", "2031-06-10T09:00:00-07:00")
        })
        val list = PortalRun.next(PortalRun.patientHome(main, "My appointments"))
        AppRun.await("no appointment shows") { AppRun.texts(list).contains("Dermatology Consultation").takeIf { it } }
        AppRun.assertShows(list, "Jun", "2031", "Priya Raman, M.D.", "Video Visit - Dermatology", "Samuel Reyes, MD")
        // Soonest first by the instant: the consultation above the video visit.
        assertTrue(AppRun.texts(list).let { it.indexOf("Dermatology Consultation") < it.indexOf("Video Visit - Dermatology") })
    }

    /** The list's month label reads aloud as the month's full name ("Jun" as "June"), not a whole date. */
    @Test
    fun theMonthReadsAsItsFullName() {
        val list = PortalRun.next(PortalRun.patientHome(AppRun.signIn("jordan.avery@example.org", "Harbor-Light-42", data()), "My appointments"))
        AppRun.await("no appointment shows") { AppRun.texts(list).contains("Dermatology Consultation").takeIf { it } }
        val month = edu.alrizo.alrizo.Screens.views(list).first { it is android.widget.TextView && it.text == "Jun" }
        assertEquals("June", month.contentDescription?.toString())
    }

    /** Arriving for the appointment (the home card's I'm here, as a user-initiated arrival) posts the check-in. */
    @Test
    fun arrivingChecksTheAppointmentIn() {
        val main = AppRun.signIn("jordan.avery@example.org", "Harbor-Light-42", data())
        EpicLibrary.showCheckInAlertForAppointment(main, main.identityManager.patient!!, "80551231", Date(),
            WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED, listener)
        val checkIn = PortalRun.next(main)
        AppRun.click(checkIn, checkIn.getString(epic.mychart.android.library.R.string.wp_appointment_arrival_alert_yes))
        val appointment = AppRun.await("the check-in was not posted") {
            PortalRun.patient().getJSONArray("appointments").getJSONObject(0).takeIf { it.has("ArrivalStatus") }
        }
        assertEquals(1, appointment.getInt("ArrivalStatus"))
    }
}
