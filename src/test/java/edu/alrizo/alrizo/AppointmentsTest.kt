package edu.alrizo.alrizo

import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.alrizo.alrizo.model.cell.patient.AppointmentTypeCell
import edu.alrizo.alrizo.model.cell.patient.DirectSchedulingTimeCell
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.library.model.cell.CellType
import edu.alrizo.library.model.cell.patient.AppointmentsCell
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import org.robolectric.android.controller.ActivityController
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.appcompat.widget.SwitchCompat
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * From the program's start with the data's user signed in, each on its own small data
 * file: the home screen's sections and the upcoming appointments list; with the shipped
 * data's user signed in the app's way (AppRun.signIn), on the shipped data or a copy of it changed
 * for the test: an appointment's detail and its day-of actions, cancelling, the instructions and
 * guide, the arrival pass. The screens are tall, so the lists lay out all their cells.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class AppointmentsTest {

    /** The data's user and patient P7 (with the user's portal person), with the record's sections given. */
    private fun data(vararg sections: String) =
        TestData.data(TestData.user("P7"), listOf(TestData.patient("P7", "Lee", "Moss", 40)), *sections)

    private fun signIn(data: File) = AppRun.signIn(TestData.USER, TestData.PASSWORD, data)

    private fun appointment(id: String, type: String, more: String = "") =
        """{"Id": "$id", "SystemId": "EPIC", "PatientId": "P7", "Category": "GENERAL", "AppointmentType": "$type", "Description": "$type clinic",$more
            "Dates": {"FormattedDate": "Tuesday, June 10, 2031", "FormattedTime": "9:30 AM", "StartDateTime": "2031-06-10T09:30:00", "UtcStartDateTime": "2031-06-10T14:30:00Z"},
            "CheckInStatus": {"StatusCode": "3"}}"""

    /** Waits until the screen shows the text. */
    private fun shows(activity: Activity, text: String) = AppRun.await("${activity.javaClass.simpleName} doesn't show \"$text\": ${AppRun.texts(activity)}") {
        AppRun.texts(activity).takeIf { text in it }
    }

    private fun tab(main: MainNavigationActivity, tab: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = tab
        AppRun.idle(3000)
    }

    @Test
    fun homeShowsTheAppointmentsCardAnnouncementShortcutsAndStoreFromTheData() {
        val main = signIn(data(
            """"appointments": [${appointment("A1", "Dermatology Consultation")}]""",
            """"graphql": {"getAnnouncements": [{"id": 1, "message": "Masks are optional in all clinic buildings.", "active": true}],
                "shortcuts": [{"id": "S1", "displayTitle": "Request an appointment", "path": "request", "sequenceId": "1"}],
                "homepage": {"mcsDisplayTitle": "AlriZo Store", "mcsLinkLabel": "Shop now", "mcsLink": "/store",
                    "pgDayParts": ["Hello", "Hello", "Hello"], "pgWelcomeUserLabel": "Here is what's next for you."}}"""
        ))
        AppRun.idle(3000)
        AppRun.assertShows(main, "You have 1 upcoming appointment", "Dermatology Consultation", "Masks are optional in all clinic buildings.", "Request an appointment", "AlriZo Store")
        // The greeting: the home page's day part and welcome line, and the patient's first name (not the user's, Jordan).
        AppRun.assertShows(main, "Hello, Lee", "Here is what's next for you.")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theUpcomingListShowsTheDataUpcomingAppointmentsOnly() {
        val provider = """ "Provider": {"Id": "PR-3", "Name": {"FullName": "Ada Brook, M.D."}},"""
        val main = signIn(data(
            """"appointments": [${appointment("A1", "Dermatology Consultation", provider)}, ${appointment("PAST_A2", "Annual Physical")}]""",
            """"staff": [{"Id": "PR-3", "Photo": "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGPQiJoGRwzEcQDAYxGBAK+tnQAAAABJRU5ErkJggg=="}]"""
        ))
        tab(main, R.id.appointments_screen)
        shows(main, "Dermatology Consultation with Ada Brook, M.D.")
        assertFalse(AppRun.texts(main).contains("Annual Physical"))
        // The card's time, then its visit (the time stood last, under the visit's place).
        AppRun.assertReads(main, "9:30 AM", "Dermatology Consultation with Ada Brook, M.D.")
        // The time stands right under the date (the time label, which the code gives no text, left a blank line between).
        assertEquals(main.findViewById<View>(R.id.cell_patient_appointment_card_date_text_view).bottom, main.findViewById<View>(R.id.cell_patient_appointment_card_time_text_view).top)
        // The card's provider photo, the data's.
        AppRun.await("the provider's photo was not loaded") { main.findViewById<ImageView>(R.id.cell_patient_appointment_card_provider_image_view)?.drawable }
    }

    /** With no upcoming appointment the list's cell shows its heading above its sentence. */
    @Test
    fun theUpcomingListWithNoAppointmentsShowsItsHeadingThenItsSentence() {
        val main = signIn(data(""""appointments": []"""))
        tab(main, R.id.appointments_screen)
        val heading = string(R.string.cell_patient_appointments_message_view_no_appointments)
        val texts = shows(main, heading)
        assertEquals(texts.indexOf(heading) + 1, texts.indexOf(string(R.string.cell_patient_appointments_message_view_no_appointments_detail)))
    }

    /** A home card's appointment with no start date shows (the card's weekday line crashed on the missing date). */
    @Test
    fun homeShowsAnAppointmentWithNoStartDate() {
        val main = signIn(data(""""appointments": [{"Id": "A1", "SystemId": "EPIC", "PatientId": "P7", "Category": "GENERAL", "AppointmentType": "Dermatology Consultation",
            "Description": "Dermatology Consultation clinic", "Dates": {"FormattedTime": "9:30 AM", "UtcStartDateTime": "2031-06-10T14:30:00Z"}, "CheckInStatus": {"StatusCode": "3"}}]"""))
        AppRun.idle(3000)
        AppRun.assertShows(main, "You have 1 upcoming appointment", "Dermatology Consultation")
    }

    /** A provider with no formatted name gives the home card no "with" line (it read "with null"). */
    @Test
    fun homeCardOfAProviderWithNoFormattedNameReadsNoNull() {
        val main = signIn(data(""""appointments": [${appointment("A1", "Dermatology Consultation", """ "Provider": {"Id": "PR-3", "Name": {"AlphaName": "Brook, Ada"}},""")}]"""))
        shows(main, "Dermatology Consultation")
        assertFalse(AppRun.texts(main).toString(), AppRun.texts(main).any { "null" in it })
    }

    /** A video visit with no provider and no place name reads "Virtual visit from" with nothing after it (it read "from null"). */
    @Test
    fun theUpcomingListsVideoVisitWithNoPlaceNameReadsNoNull() {
        val main = signIn(data(""""appointments": [${appointment("A1", "Video Follow-up").replace("\"GENERAL\"", "\"VIDEO\"")}]"""))
        tab(main, R.id.appointments_screen)
        shows(main, "Video Follow-up")
        assertFalse(AppRun.texts(main).toString(), AppRun.texts(main).any { "null" in it })
    }

    /** One tap on Past shows the past visits (the pager's scroll there through Get care left the new Past page's list blank). */
    @Test
    fun oneTapOnPastShowsThePastVisits() {
        val main = signIn(data(""""appointments": [${appointment("A1", "Dermatology Consultation")}, ${appointment("PAST_A2", "Annual Physical")}]"""))
        tab(main, R.id.appointments_screen)
        shows(main, "Dermatology Consultation")
        main.findViewById<View>(R.id.button3).performClick()
        shows(main, "Annual Physical")
        // The past section's header reads on the white list (its colour was #F2F2F2).
        val older = AppRun.await("no Older header") { Screens.views(main).firstOrNull { it.id == R.id.cell_patient_appointments_section_header_title && it.isShown } as TextView? }
        assertTrue(ColorUtils.calculateContrast(older.currentTextColor, main.getColor(R.color.colorBackground)) >= 4.5)
    }

    /** A video visit whose start time the data leaves out is listed with the others, with no time of "null". */
    @Test
    fun aVideoVisitWithNoStartTimeIsListed() {
        val video = """{"Id": "A3", "SystemId": "EPIC", "PatientId": "P7", "Category": "VIDEO", "AppointmentType": "Video Visit",
            "Description": "Video Visit clinic", "Dates": {"FormattedDate": "Wednesday, June 11, 2031"}, "CheckInStatus": {"StatusCode": "3"}}"""
        val main = signIn(data(""""appointments": [${appointment("A1", "Dermatology Consultation")}, $video]"""))
        tab(main, R.id.appointments_screen)
        shows(main, "Dermatology Consultation")
        AppRun.await("the video visit is not listed: ${AppRun.texts(main)}") { AppRun.texts(main).takeIf { texts -> texts.any { "Video Visit" in it } } }
        assertFalse(AppRun.texts(main).any { it.startsWith("null") })
    }

    /** The shipped data, changed for the test. */
    private fun shipped(change: JSONObject.() -> Unit = {}): File =
        StandIn.data(JSONObject(StandIn.shippedData.readText()).apply(change).toString())

    private fun JSONObject.appointment(id: String): JSONObject = getJSONArray("appointments").let { list ->
        (0 until list.length()).map { list.getJSONObject(it) }.first { it.getString("Id") == id }
    }

    /** The screen the activity started, created as the system would. */
    private fun opened(from: Activity): Activity = controller(AppRun.await("${from.javaClass.simpleName} opened no screen") { shadowOf(from).nextStartedActivity }).get()

    private fun controller(intent: Intent): ActivityController<Activity> {
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        AppRun.idle(2000)
        println("== Screen ${screen.get().javaClass.simpleName}: ${AppRun.texts(screen.get())}")
        return screen
    }

    private fun webView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    /** Taps the button of the open dialog that shows the text. */
    private fun clickDialog(text: String) {
        fun find(view: View): View? = if (view is TextView && view.text.toString() == text) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        val dialog = AppRun.await("no dialog is open") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        (find(dialog.window!!.decorView) ?: throw AssertionError("the dialog doesn't show \"$text\"")).performClick()
        AppRun.idle()
    }

    /** Signs in as the shipped data's user and opens the appointment (of the card's date) from the appointments tab's list. */
    private fun detail(date: String, data: File = StandIn.shippedData): Activity = detailScreen(date, data).get()

    private fun detailScreen(date: String, data: File): ActivityController<Activity> {
        val main = signIn(data)
        tab(main, R.id.appointments_screen)
        shows(main, date)
        AppRun.click(main, date)
        return controller(AppRun.await("the list opened no screen") { shadowOf(main).nextStartedActivity })
    }

    private fun string(id: Int) = AppRun.main.get().getString(id)

    @Test
    fun detailShowsTheAppointmentAndTurningItsWaitListOffChangesTheData() {
        val detail = detail("Jul 21, 2031", shipped { appointment("A-1003").getJSONObject("Location").put("Wayfinding", JSONObject().put("HasWayfinding", true)) })
        shows(detail, "Elena Sorensen, P.T.")
        shows(detail, "Get walking directions")  // the location's wayfinding button, which had no words
        AppRun.assertShows(detail, string(R.string.cell_patient_appointment_waitlist_zone_title_on))
        detail.findViewById<SwitchCompat>(R.id.cell_patient_appointment_waitlist_switch).performClick()
        AppRun.idle()
        val sheet = AppRun.await("no wait list dialog") { ShadowDialog.getLatestDialog()?.takeIf { it.findViewById<View>(R.id.waitlist_off_turn_off_button) != null } }
        assertEquals(listOf(string(R.string.off), string(R.string.cancel)),
            listOf(R.id.waitlist_off_turn_off_button, R.id.waitlist_off_cancel).map { sheet.findViewById<TextView>(it).text.toString() })
        sheet.findViewById<View>(R.id.waitlist_off_turn_off_button).performClick()
        AppRun.await("the wait list is still on in the data") {
            AppRun.server.record().root.appointment("A-1003").getJSONObject("WaitList").getString("Status").takeIf { it == "Deleted" }
        }
        shows(detail, string(R.string.cell_patient_appointment_waitlist_zone_title_off))
    }

    /** The home card's details open the appointment by its id alone (no SystemId), and the screen shows it. */
    @Test
    fun theHomeCardsDetailsShowTheAppointment() {
        val main = signIn(data(""""appointments": [${appointment("A1", "Dermatology Consultation")}]"""))
        AppRun.idle(3000)
        AppRun.click(main, string(R.string.cell_patient_appointment_card_view_alt_appointment_detail_label))
        val detail = opened(main)
        shows(detail, "Tuesday, June 10, 2031")
        // The information zone's heading, then the visit, its date and time.
        AppRun.assertReads(detail, string(R.string.fragment_patient_appointment_information_zone_header), "Dermatology Consultation", "Tuesday, June 10, 2031", "9:30 AM")
    }

    @Test
    fun beginningPreCheckInFromTheDetailOpensThePortalQuestions() {
        val screen = detailScreen("Jun 10, 2031", shipped {
            appointment("A-1001").put("Identifiers", org.json.JSONArray().put(JSONObject().put("Type", "CSNU").put("Id", "80551231")))
        })
        val detail = screen.get()
        shows(detail, string(R.string.appointment_card_action_zone_begin_action))
        AppRun.click(detail, string(R.string.appointment_card_action_zone_begin_action))
        val request = AppRun.await("no pre-check-in screen") { shadowOf(detail).nextStartedActivityForResult }
        val preCheckIn = Robolectric.buildActivity(Class.forName(request.intent.component!!.className) as Class<Activity>, request.intent).setup().get()
        AppRun.idle()
        AppRun.assertShows(preCheckIn, "Avery, Jordan", "9:30 AM", "Gonda Building, Floor 16")
        AppRun.click(preCheckIn, string(R.string.begin_pre_check_in))
        assertTrue(preCheckIn.isFinishing)
        // Back on the detail: its result, then it resumes.
        screen.pause()
        shadowOf(detail).receiveResult(request.intent, shadowOf(preCheckIn).resultCode, shadowOf(preCheckIn).resultIntent)
        screen.resume()
        AppRun.idle()
        val portal = opened(detail)
        val page = AppRun.await("the portal loaded no page") { webView(portal.window.decorView)?.let { shadowOf(it).lastLoadedUrl } }
        assertTrue(java.net.URL(page).readText().contains("Any new allergies since your last visit?"))
    }

    /** The past list's visit opens its after-visit summary, the portal's summary of its DAT. */
    @Test
    fun thePastVisitsAfterVisitSummaryShowsTheDataSummary() {
        val main = signIn(StandIn.shippedData)
        tab(main, R.id.appointments_screen)
        // The past tab (its toggle is set back to the data's tab once the list's data arrives). A tap
        // redraws the button's shape, which takes seconds here: it is tapped again only when unchecked.
        val past = main.findViewById<com.google.android.material.button.MaterialButton>(R.id.button3).apply { performClick() }
        AppRun.await("the past list doesn't show") {
            past.takeUnless { it.isChecked }?.performClick()
            AppRun.texts(main).takeIf { "Mar 3, 2025" in it }
        }
        AppRun.click(main, string(R.string.appointment_card_action_zone_view_action))
        val avs = controller(AppRun.started(epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity::class.java)).get()
        shows(avs, "Seasonal allergic rhinitis")
        AppRun.assertShows(avs, "Samuel Okafor, M.D.", "Yearly physical", "Keep taking a daily antihistamine in spring; book your next physical in a year.")
    }

    @Test
    fun joiningTheVideoVisitHandsItsPortalLinkToTheViewer() {
        val detail = detail("Jun 12, 2031", shipped {
            appointment("A-1002").put("VideoVisitInformation", JSONObject().put("Id", "VIDEOVISITFDI"))
            getJSONObject("portal").getJSONArray("patients").getJSONObject(0).put("extensibleLinks",
                org.json.JSONArray().put(JSONObject().put("FdiID", "VIDEOVISITFDI").put("Url", "https://video.example.org/join")))
        })
        shows(detail, string(R.string.appointment_card_action_zone_join_available_action))
        AppRun.click(detail, string(R.string.appointment_card_action_zone_join_available_action))
        val viewer = AppRun.await("the video visit was not handed on") { shadowOf(detail).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("https://video.example.org/join?DAT=A-1002", viewer.dataString)
    }

    @Test
    fun cancellingWithAReasonCancelsTheAppointmentInTheData() {
        val detail = detail("Jun 10, 2031")
        AppRun.click(detail, string(R.string.fragment_patient_appointment_options_zone_option_cancel_or_reschedule))
        val change = opened(detail)
        AppRun.click(change, string(R.string.fragment_change_appointment_cancel_appointment_button_title))
        val cancel = opened(change)
        shows(cancel, "Schedule conflict")
        AppRun.assertShows(cancel, "Please tell us why you are cancelling this appointment.")
        val reasons = cancel.findViewById<RadioGroup>(R.id.cell_cancel_appointment_reasons_radio_group)
        (0 until reasons.childCount).map { reasons.getChildAt(it) as TextView }.first { it.text == "Schedule conflict" }.performClick()
        AppRun.idle()
        AppRun.click(cancel, string(R.string.fragment_cancel_appointment_cancel_appointment))
        clickDialog(string(R.string.fragment_cancel_appointment_confirmation_positive_button_text))
        val appointment = AppRun.await("the appointment is not cancelled in the data") {
            AppRun.server.record().root.appointment("A-1001").takeIf { it.optBoolean("IsCanceled") }
        }
        assertEquals("CR-2", appointment.getString("CancelReasonId"))
    }

    /**
     * Reschedule offers the portal's open times; booking one (here after the next two appointments, with another provider)
     * moves the appointment in the data and closes the screen, and the reloaded list shows it in date order, with its new
     * provider as its detail does.
     */
    @Test
    fun reschedulingToAnotherTimeMovesTheAppointmentInTheData() {
        val detail = detail("Jun 10, 2031", shipped {
            getJSONObject("portal").getJSONArray("patients").getJSONObject(0).getJSONObject("scheduling").getJSONArray("visitTypes")
                .getJSONObject(0).getJSONArray("slots").getJSONObject(1).put("DateTime", "2031-07-01T15:30:00-05:00")
        })
        AppRun.click(detail, string(R.string.fragment_patient_appointment_options_zone_option_cancel_or_reschedule))
        val change = opened(detail)
        AppRun.click(change, string(R.string.fragment_change_appointment_reschedule_button_title))
        val reschedule = opened(change)
        val web = AppRun.await("the reschedule page did not load") { webView(reschedule.window.decorView)?.takeIf { shadowOf(it).lastLoadedUrl != null } }
        val page = java.net.URL(shadowOf(web).lastLoadedUrl).readText()
        assertTrue(page, page.contains("Reschedule Dermatology Consultation") && page.contains("2031-07-01T15:30:00-05:00 with Lena Ortiz, MD"))
        // The page's form for that time, sent as the web view would; its answer leads to the page the screen closes on.
        val action = Regex("action=\"([^\"]+)\"><input type=\"hidden\" name=\"visitType\" value=\"VT-1001\"><input type=\"hidden\" name=\"slot\" value=\"SL-77121\"")
            .find(page)!!.groupValues[1].replace("&amp;", "&")
        val post = (java.net.URL(java.net.URL(shadowOf(web).lastLoadedUrl), action).openConnection() as java.net.HttpURLConnection).apply {
            instanceFollowRedirects = false
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write("visitType=VT-1001&slot=SL-77121".toByteArray()) }
        }
        val done = java.net.URL(java.net.URL(shadowOf(web).lastLoadedUrl), post.getHeaderField("Location")).toString()
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, done)
        assertTrue(reschedule.isFinishing)
        val moved = AppRun.server.record().root.getJSONObject("portal").getJSONArray("patients").getJSONObject(0).getJSONArray("appointments").getJSONObject(0)
        assertEquals("80551231" to "2031-07-01T15:30:00-05:00", moved.getString("CSN") to moved.getString("DateTime"))
        assertEquals("Lena Ortiz, MD", moved.getJSONObject("Provider").getString("Name"))
        // The app's own appointment with that CSN is the same visit: it moves too.
        assertEquals("Jul 1, 2031", AppRun.server.record().array("appointments").getJSONObject(0).getJSONObject("Dates").getString("FormattedShortDate"))
        // Back on the list, which reloads: the moved appointment stands between the other two.
        AppRun.main.pause().resume()
        val dates = shows(AppRun.main.get(), "Jul 1, 2031").filter { it.matches(Regex("\\w{3} \\d+, 2031")) }
        assertEquals(listOf("Jun 12, 2031", "Jul 1, 2031", "Jul 21, 2031"), dates)
        // With the slot's provider (Lena Ortiz, not Priya Raman), in the list and in the detail.
        AppRun.assertShows(AppRun.main.get(), "Dermatology Consultation with Lena Ortiz, MD")
        AppRun.click(AppRun.main.get(), "Jul 1, 2031")
        shows(controller(AppRun.await("the list opened no screen") { shadowOf(AppRun.main.get()).nextStartedActivity }).get(), "Lena Ortiz, MD")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun instructionsShowTheDataTextAndTheGuideIsThePdfOfTheData() {
        val detail = detail("Jun 10, 2031")
        detail.findViewById<View>(R.id.fragment_patient_appointment_instructions_layout).performClick()
        AppRun.idle()
        val instructions = opened(detail)
        val webView = instructions.findViewById<WebView>(R.id.fragment_patient_appointment_instructions_web_view)
        AppRun.await("no instructions shown") { shadowOf(webView).lastLoadDataWithBaseURL?.data?.takeIf { "bring a list of your current skin care products" in it } }
        // The option's label, in the cell the code gives it, breaks only between its words.
        val label = Screens.views(detail).first { (it as? TextView)?.text == string(R.string.fragment_patient_appointment_options_zone_option_patient_appointment_guide) } as TextView
        assertTrue("the label breaks inside a word", (0 until label.lineCount - 1).all { label.text[label.layout.getLineEnd(it) - 1] == ' ' })
        AppRun.click(detail, string(R.string.fragment_patient_appointment_options_zone_option_patient_appointment_guide))
        val guide = opened(detail)
        val viewer = AppRun.await("the guide was not handed to a viewer") { shadowOf(guide).nextStartedActivity }
        val pdf = viewer.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", pdf.type)
        val bytes = edu.alrizo.alrizo.utility.InternalStorage().getPdfFile(guide, pdf.data!!.lastPathSegment!!).readBytes().toString(Charsets.ISO_8859_1)
        assertTrue(bytes, bytes.startsWith("%PDF") && bytes.contains("Your appointment guide"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imHereOnTheHomeCardOpensTheArrivalPassWithItsBarcodeAndMap() {
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        val main = signIn(shipped {
            appointment("A-1001").getJSONObject("Dates").put("UtcStartDateTime", now)
        })
        AppRun.idle(3000)
        AppRun.click(main, string(R.string.appointment_card_action_zone_im_here_action))
        val pass = opened(main)
        AppRun.assertShows(pass, "Dermatology Consultation", "Tuesday, June 10, 2031", "200 First St SW, Rochester, MN 55905")
        val barcode = pass.findViewById<ImageView>(R.id.cell_patient_appointment_arrival_pass_barcode_image_view)
        AppRun.await("the barcode was not loaded") { barcode.drawable }
        // The pass's title above its barcode; the appointment's heading, then the visit, its date and time.
        assertTrue(pass.findViewById<View>(R.id.cell_patient_appointment_arrival_pass_barcode_title_text_view).bottom <= barcode.top)
        AppRun.assertReads(pass, string(R.string.fragment_patient_appointment_arrival_pass_information_header), "Dermatology Consultation", "Tuesday, June 10, 2031", "9:30 AM")
    }

    /** The cell written to a parcel and read back, as a saved list state is restored. */
    private fun <T : Parcelable> parcelled(cell: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        cell.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun anAppointmentTypeRowKeepsItsTypeAndTextThroughAParcel() {
        val cell = parcelled(AppointmentTypeCell(CellType.APPOINTMENT_TYPE, "DERM", "Dermatology Consultation", "A skin check"), AppointmentTypeCell.CREATOR)
        assertEquals(listOf(CellType.APPOINTMENT_TYPE, "Dermatology Consultation", "DERM", "A skin check"), listOf(cell.cellType, cell.title, cell.typeName, cell.typeDescription))
    }

    @Test
    fun aSchedulingTimeRowKeepsItsTypeAndTextThroughAParcel() {
        val cell = parcelled(DirectSchedulingTimeCell(CellType.HEADER, "Tuesday, June 10, 2031"), DirectSchedulingTimeCell.CREATOR)
        assertEquals(listOf(CellType.HEADER, "Tuesday, June 10, 2031", null), listOf(cell.cellType, cell.title, cell.slot))
    }

    @Test
    fun anAppointmentsCellKeepsItsTypeAndIdThroughAParcel() {
        val cell = parcelled(AppointmentsCell(CellType.APPOINTMENT, "A1"), AppointmentsCell.CREATOR)
        assertEquals(listOf(CellType.APPOINTMENT, "A1", null), listOf(cell.cellType, cell.title, cell.appointment))
    }
}
