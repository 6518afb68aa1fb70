package edu.alrizo.alrizo.portal

import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.StandIn
import android.app.Activity
import androidx.appcompat.app.AlertDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A portal appointment's details and actions, from the patient home's link to the portal's appointments (the shipped data's). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h2400dp")
class PortalAppointmentDetailTest {

    /** The shipped data with one more appointment, weeks ahead (the list's later section, below the offers: a tall screen). */
    private fun data() = JSONObject(StandIn.shippedData.readText()).apply {
        getJSONObject("portal").getJSONArray("patients").getJSONObject(0).getJSONArray("appointments").put(JSONObject(
            """{"CSN": "80551400", "DAT": "66040.001", "DateTime": "2027-01-12T10:00:00-06:00", "VisitType": "Eye Exam",
                "Provider": {"Name": "Mara Quinn, OD", "ObjectID": "PRV-4410"}, "PatientInstruction": "Bring your glasses.",
                "CancelDirectAllowed": true, "CanAddToWaitList": true, "IsOnWaitList": false}"""))
        // The portal offers its own cancel (provider photos, 2016 feature 256) rather than a call, to a patient allowed it.
        val person = getJSONObject("portal").getJSONObject("7D3E9A12-4B6C-4F1E-8A2D-5C9B0E7F3A61").put("Available2016Features", 258)
        person.getJSONArray("PatientAccesses").getJSONObject(0).getJSONObject("FeatureInformation").getJSONArray("EnabledFeatures")
            .put("APPTDIRCANCEL").put("AUTOWAITLIST").put("UPDATEWAITLIST")
    }.let { StandIn.data(it.toString()) }

    /** Signs in on the data and opens the portal's appointment list from the patient home's link, once it shows that text. */
    private fun list(data: File, shows: String): Activity {
        val main = AppRun.signIn("jordan.avery@example.org", "Harbor-Light-42", data)
        val list = PortalRun.next(PortalRun.patientHome(main, "My appointments"))
        AppRun.await("the list doesn't show $shows") { AppRun.texts(list).contains(shows).takeIf { it } }
        return list
    }

    /** The details screen of the list's appointment of that title. */
    private fun details(data: File = data(), title: String = "Eye Exam"): Activity =
        list(data, title).let { AppRun.click(it, title); PortalRun.next(it) }

    /** The record's appointment of that CSN. */
    private fun appointment(csn: String) =
        PortalRun.patient().getJSONArray("appointments").let { (0 until it.length()).map(it::getJSONObject) }.first { it.getString("CSN") == csn }

    /** The list's later appointment opens its details screen with the data's values; so does the upcoming one (not its after-visit page). */
    @Test
    fun theDetailsShow() {
        val list = list(data(), "Eye Exam")
        AppRun.click(list, "Eye Exam")
        val details = PortalRun.next(list)
        AppRun.assertShows(details, "Tuesday, January 12, 2027", "Eye Exam", "Mara Quinn, OD", "Bring your glasses.")
        // The details start at the top of the screen, with no blank above them.
        val date = edu.alrizo.alrizo.Screens.views(details).first { it is android.widget.TextView && it.text == "Tuesday, January 12, 2027" }
        org.junit.Assert.assertTrue(edu.alrizo.alrizo.Screens.top(date) < details.window.decorView.height / 4)
        // ... and below the bar.
        org.junit.Assert.assertTrue(edu.alrizo.alrizo.Screens.top(date) >= (details as androidx.appcompat.app.AppCompatActivity).supportActionBar!!.height)
        // The start time follows Add to Calendar with no blank between them.
        val top = { id: Int -> edu.alrizo.alrizo.Screens.top(details.findViewById<android.view.View>(id)) }
        val gap = top(epic.mychart.android.library.R.id.wp_start_time_label) - top(epic.mychart.android.library.R.id.wp_calendar_button)
        org.junit.Assert.assertTrue("$gap px", gap < 250)
        // The time reads before the actions on it (Add to Calendar, Cancel).
        org.junit.Assert.assertTrue(top(epic.mychart.android.library.R.id.wp_start_time_label) < top(epic.mychart.android.library.R.id.wp_calendar_button))
        // The "Get ready" section's heading stands above its items (the instructions).
        val text = { t: String -> edu.alrizo.alrizo.Screens.views(details).first { it is android.widget.TextView && it.text == t } }
        val getReady = text(details.getString(epic.mychart.android.library.R.string.wp_future_appointment_get_ready_section_header_title))
        org.junit.Assert.assertTrue(edu.alrizo.alrizo.Screens.top(getReady) < edu.alrizo.alrizo.Screens.top(text("Bring your glasses.")))
        AppRun.click(list, "Dermatology Consultation")
        AppRun.assertShows(PortalRun.next(list), "Tuesday, June 10, 2031", "Dermatology Consultation", "Please arrive 15 minutes early and bring your insurance card.")
    }

    /** The details screen's cancel cancels the appointment in the data. */
    @Test
    fun cancellingChangesTheData() {
        val detail = details()
        AppRun.click(detail, detail.resources.getQuantityString(epic.mychart.android.library.R.plurals.wp_future_appointment_change_appointment_button_title_cancel, 1))
        val cancel = PortalRun.next(detail)
        val chooseReason = cancel.getString(epic.mychart.android.library.R.string.wp_cancelappt_selectcancelreasonrequired)
        AppRun.await("the cancel reasons don't show") {
            AppRun.texts(cancel).contains(chooseReason).takeIf { it }
        }
        // The reason's chevron draws, and the comment box says what it is for.
        org.junit.Assert.assertNotNull(cancel.findViewById<android.widget.ImageView>(epic.mychart.android.library.R.id.wp_cancel_appt_reasons_chevron).drawable)
        org.junit.Assert.assertFalse(cancel.findViewById<android.widget.EditText>(epic.mychart.android.library.R.id.CancelAppt_MessageBody).hint.isNullOrEmpty())
        AppRun.click(cancel, chooseReason)
        val reasons = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        reasons.performItemClick(reasons.adapter.getView(1, null, reasons), 1, 1)
        cancel.findViewById<android.view.View>(epic.mychart.android.library.R.id.CancelAppt_CancelButton).performClick()
        val canceled = AppRun.await("the appointment was not canceled") {
            appointment("80551400").takeIf { it.optBoolean("IsCanceled") }
        }
        assertEquals("2", canceled.getString("cancelReason"))
    }

    /** The cancel screen, turned once its reasons show (its linked appointments kept), still cancels the appointment. */
    @Test
    fun cancellingAfterTurningTheScreenChangesTheData() {
        val detail = details()
        AppRun.click(detail, detail.resources.getQuantityString(epic.mychart.android.library.R.plurals.wp_future_appointment_change_appointment_button_title_cancel, 1))
        val intent = AppRun.await("the details opened no screen") { org.robolectric.Shadows.shadowOf(detail).nextStartedActivity }
        @Suppress("UNCHECKED_CAST")
        val screen = org.robolectric.Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        val chooseReason = detail.getString(epic.mychart.android.library.R.string.wp_cancelappt_selectcancelreasonrequired)
        AppRun.await("the cancel reasons don't show") { AppRun.texts(screen.get()).contains(chooseReason).takeIf { it } }
        // The screen is recreated before Robolectric's last step, window focus, which finds no view root here.
        try { screen.recreate() } catch (e: NullPointerException) { }
        val cancel = screen.get()
        AppRun.click(cancel, chooseReason)
        val reasons = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        reasons.performItemClick(reasons.adapter.getView(1, null, reasons), 1, 1)
        cancel.findViewById<android.view.View>(epic.mychart.android.library.R.id.CancelAppt_CancelButton).performClick()
        AppRun.await("the appointment was not canceled") { appointment("80551400").takeIf { it.optBoolean("IsCanceled") } }
    }

    /** The details screen's wait list puts the appointment on the wait list in the data. */
    @Test
    fun joiningTheWaitListChangesTheData() {
        val detail = details()
        AppRun.click(detail, detail.getString(epic.mychart.android.library.R.string.wp_future_appointment_get_on_wait_list_button_title))
        AppRun.await("the appointment is not on the wait list") {
            appointment("80551400").takeIf { it.optBoolean("IsOnWaitList") }
        }
    }

    /**
     * On the shipped data, the later video visit's details (a tap on a video visit opens them; only an unverified on-demand
     * one asks for another organization's page) and their confirm (APPTCONFIRM, ConfirmStatus 3) confirm it in the data.
     */
    @Test
    fun confirmingChangesTheData() {
        val detail = details(StandIn.data(StandIn.shippedData.readText()), "Video Visit - Dermatology")
        AppRun.click(detail, detail.getString(epic.mychart.android.library.R.string.wp_future_appointment_confirm_button_title))
        AppRun.await("the appointment was not confirmed") {
            appointment("80551302").takeIf { it.optInt("ConfirmStatus") == 1 }
        }
        val confirmed = detail.getString(epic.mychart.android.library.R.string.wp_appointment_confirmation_item_confirmed_title)
        AppRun.await("the confirmed state doesn't show") { AppRun.texts(detail).contains(confirmed).takeIf { it } }
    }

    /** A visit in progress, tapped in the list's in-progress section, opens its details. */
    @Test
    fun aVisitInProgressOpens() {
        val data = JSONObject(StandIn.shippedData.readText()).apply {
            getJSONObject("portal").getJSONArray("patients").getJSONObject(0).getJSONArray("appointments").getJSONObject(0)
                .put("IsInProgress", true).put("VisitId", "V-1")
        }
        val list = list(StandIn.data(data.toString()), "Dermatology Consultation")
        AppRun.click(list, "Dermatology Consultation")
        AppRun.assertShows(PortalRun.next(list), "Visit details")
    }

    /** The list's past section shows the data's past appointment. */
    @Test
    fun thePastAppointmentsShow() {
        val list = list(data(), "Follow-up Visit")
        AppRun.assertShows(list, list.getString(epic.mychart.android.library.R.string.wp_appointments_list_past_section_title), "23", "Nov", "Lena Ortiz, MD")
    }

    /** A past visit's reply with CancelRequestSent after CancelDirectAllowed keeps the request as sent. */
    @Test
    fun aPastVisitKeepsItsSentCancelRequest() {
        val visit = epic.mychart.android.library.appointments.Models.PastAppointment()
        visit.parseXml(epic.mychart.android.library.utilities.XmlUtils.createParser("<GetPastAppointmentDetailsResponse>" +
            "<CancelDirectAllowed>false</CancelDirectAllowed><CancelRequestSent>true</CancelRequestSent></GetPastAppointmentDetailsResponse>"),
            "GetPastAppointmentDetailsResponse")
        org.junit.Assert.assertTrue(visit.isCancelRequestSent)
    }

    /** The start-video button, given a new listener (a reused view) before its style, taps the new one. */
    @Test
    fun theVideoButtonTapsItsLatestListener() {
        val button = epic.mychart.android.library.appointments.Views.StartVideoButton(RuntimeEnvironment.getApplication())
        val taps = mutableListOf<String>()
        button.setOnClickListener { taps += "first" }
        button.setOnClickListener { taps += "second" }
        val model = epic.mychart.android.library.appointments.ViewModels.StartVideoButtonViewModel()
        model.styleObservable.setValue(epic.mychart.android.library.appointments.ViewModels.StartVideoButtonViewModel.ButtonStyle.AVAILABLE)
        button.setViewModel(model)
        button.findViewById<android.view.View>(epic.mychart.android.library.R.id.wp_start_video).performClick()
        assertEquals(listOf("second"), taps)
    }

    /** The list's wait-list offer, accepted, moves the appointment to the offered time in the data. */
    @Test
    fun acceptingTheOfferChangesTheData() {
        val list = list(data(), RuntimeEnvironment.getApplication().getString(epic.mychart.android.library.R.string.wp_wait_list_offer_new_appointment_title))
        // The offer's buttons say what they do.
        AppRun.assertShows(list, "Accept", "Decline")
        list.findViewById<android.view.View>(epic.mychart.android.library.R.id.wp_accept_offer_text_view_button).performClick()
        val appointment = AppRun.await("the offer was not accepted") {
            PortalRun.patient().getJSONArray("appointments").getJSONObject(0).takeIf { it.getString("DAT") == "66011.001" }
        }
        assertEquals("2026-12-14T08:00:00-06:00", appointment.getString("DateTime"))
    }
}
