package edu.alrizo.alrizo

import android.app.Activity
import com.alrizo.patient.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import epic.mychart.android.library.appointments.WebSchedulingActivity
import epic.mychart.android.library.evisit.EVisitWebViewActivity
import epic.mychart.android.library.messages.ComposeActivity
import com.tealium.core.Tealium
import epic.mychart.android.library.messages.MessagesActivity
import epic.mychart.android.library.symptomchecker.SymptomCheckerWebViewActivity
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import android.webkit.WebView
import edu.alrizo.alrizo.activity.patient.DocumentActivity
import edu.alrizo.alrizo.activity.patient.TestResultCommentActivity
import edu.alrizo.alrizo.ui.patient.checksymptoms.CheckSymptomsActivity
import edu.alrizo.alrizo.ui.patient.expresscareonline.ExpressCareOnlineIntroductionActivity
import edu.alrizo.alrizo.ui.patient.radiology.RadiologyActivity
import edu.alrizo.alrizo.ui.patient.radiology.images.RadiologyImagesActivity
import edu.alrizo.alrizo.ui.patient.radiology.imageview.ImageViewActivity
import edu.alrizo.alrizo.ui.patient.radiology.result.RadiologyResultActivity
import edu.alrizo.alrizo.ui.request.RequestAppointmentActivity
import edu.alrizo.alrizo.ui.request.faqdetail.FrequentlyAskedQuestionsDetailActivity
import edu.alrizo.alrizo.ui.request.faqlist.FrequentlyAskedQuestionsListActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From the program's start, signed in as the shipped data's user, each on the
 * shipped data with its own changes: get care's hand-offs, requesting an appointment with its FAQ,
 * the messages tab and its hand-offs to the portal, radiology results and images.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h3000dp")
class CareTest {
    private companion object {
        const val PERSON = "7D3E9A12-4B6C-4F1E-8A2D-5C9B0E7F3A61"
    }


    /** The shipped data with the health record menu's items (title to path) and the test's changes. */
    private fun data(vararg menu: Pair<String, String>, change: (JSONObject) -> Unit = {}) = JSONObject(StandIn.shippedData.readText()).let { data ->
        val items = JSONArray(menu.map { (title, path) -> JSONObject().put("displayTitle", title).put("path", path).put("isAuthorized", true) })
        val tabs = data.getJSONObject("navigation").getJSONObject("PATIENT").getJSONArray("bottomNavigation")
        (0 until tabs.length()).map { tabs.getJSONObject(it) }.first { it.getString("path") == "healthRecord" }.put("subNavigation", items)
        // The portal features that get care and messages hand off to: the site's features and the patient's security points.
        val person = data.getJSONObject("portal").getJSONObject(PERSON).put("Available2015Features", 1).put("Available2018Features", 64)
        val points = person.getJSONArray("PatientAccesses").getJSONObject(0).getJSONObject("FeatureInformation").getJSONArray("EnabledFeatures")
        listOf("MAKEAPPT", "TELEMEDICINESCHEDULING", "ONDEMANDVIDEOVISITS", "CUSTOMERSERVICE", "MEDICALADVICE").forEach { points.put(it) }
        change(data)
        StandIn.data(data.toString())
    }

    private fun signIn(data: java.io.File) = AppRun.signIn(TestData.USER, TestData.PASSWORD, data)

    private fun tab(main: MainNavigationActivity, tab: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = tab
    }

    /** The screen of the class that the activity started, set up. */
    private fun <A : Activity> opened(from: Activity, screen: Class<A>): A = Screens.opened(from, screen).also { AppRun.idle(2000) }

    /** The classes (or actions) of the screens that the activity started since the last look. */
    private fun next(from: Activity): List<String> = generateSequence { shadowOf(from).nextStartedActivity }.map { it.component?.className ?: "${it.action} ${it.data}" }.toList()

    /** The HTML that the screen's web view was given. */
    private fun html(screen: Activity): String = AppRun.await("${screen.javaClass.simpleName} shows no page") {
        Screens.views(screen).filterIsInstance<WebView>().firstNotNullOfOrNull { shadowOf(it).lastLoadDataWithBaseURL?.data }
    }

    /** The heading stands before the web view in their layout (the host gives a web view no place on the screen to read). */
    private fun assertHeadingBeforePage(screen: Activity, heading: Int, page: Int) {
        val (top, web) = listOf(heading, page).map { screen.findViewById<View>(it) }
        assertTrue(web.parent === top.parent && (web.parent as android.view.ViewGroup).run { indexOfChild(top) < indexOfChild(web) })
    }

    @Test
    fun radiologyResultsListTheDataExamsAndOpenAnExamsImages() {
        val main = signIn(data("Radiology" to "radiologyresults"))
        tab(main, R.id.health_record_screen)
        Screens.tap(main, "Radiology")
        val results = opened(main, RadiologyActivity::class.java)
        Screens.tap(results, "XR Chest 2 Views")
        val result = opened(results, RadiologyResultActivity::class.java)
        Screens.shown(result, "Hannah Lindqvist, M.D.")
        Screens.tap(result, "Report")
        // The report: the exam's document from the patient record service.
        val report = opened(result, DocumentActivity::class.java)
        assertTrue(html(report).contains("No acute disease of the chest."))
        // The exam's name, date and provider stand above the page, which takes the rest of the screen.
        assertHeadingBeforePage(report, R.id.fragment_patient_document_name_text_view, R.id.fragment_patient_document_web_view)
        // Share hands on the report's print, a PDF of its text.
        shadowOf(report).clickMenuItem(R.id.action_share)
        // Every screen the run started is listed (the report itself too), newest first: the chooser comes once the print is in.
        val share = AppRun.await("the report's share") { generateSequence { shadowOf(report).nextStartedActivityForResult }.firstOrNull { it.intent.action == android.content.Intent.ACTION_CHOOSER } }.intent
        assertEquals("application/pdf", share.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!.type)
        // The exam's comment, from the patient record service too.
        Screens.tap(result, "Comment")
        val comment = opened(result, TestResultCommentActivity::class.java)
        assertTrue(html(comment).contains("No follow-up is needed."))
        assertHeadingBeforePage(comment, R.id.fragment_patient_test_result_comment_header_layout, R.id.fragment_patient_document_comment_web_view)
        Screens.tap(result, "Tap to view images")
        // The exam's image series, each as its thumbnail; tapping one shows its first image.
        val images = opened(result, RadiologyImagesActivity::class.java)
        val thumbnail = AppRun.await("no image series") { images.findViewById<ImageView>(R.id.cell_patient_radiology_image_grid_item_series_image_view) }
        (thumbnail.parent as View).performClick()
        val image = opened(images, ImageViewActivity::class.java)
        AppRun.await("the image was not shown") { image.findViewById<ImageView>(R.id.cell_patient_radiology_image_image_view)?.drawable as? BitmapDrawable }
    }

    /** An exam whose HasComment the service leaves null is listed (its strict read lost the whole list). */
    @Test
    fun anExamWithNoHasCommentIsListed() {
        val main = signIn(data("Radiology" to "radiologyresults") { it.getJSONArray("radiologyExams").getJSONObject(0).put("HasComment", JSONObject.NULL) })
        tab(main, R.id.health_record_screen)
        Screens.tap(main, "Radiology")
        Screens.shown(opened(main, RadiologyActivity::class.java), "XR Chest 2 Views")
    }

    @Test
    fun messagesTabShowsTheGatewaysPageAndHandsOffToThePortal() {
        val main = signIn(data { it.getJSONObject("graphql").getJSONObject("messagesPage").getJSONArray("messagePageMessages")
            .put(JSONObject().put("displayTitle", "Message my care team").put("path", "messagecareteam").put("sequenceId", "2")) })
        tab(main, R.id.messages_screen)
        Screens.shown(main, "How can we help?")
        next(main)
        Screens.tap(main, "View all messages")
        assertEquals(listOf(MessagesActivity::class.java.name), next(main))
        // Customer service and medical advice: the portal's compose screen.
        Screens.tap(main, "Ask a medical question")
        Screens.tap(main, "Message my care team")
        assertEquals(listOf(ComposeActivity::class.java.name, ComposeActivity::class.java.name), next(main))
    }

    @Test
    fun requestAnAppointmentPostsTheCallRequestAndShowsTheFaq() {
        val main = signIn(data { data ->
            data.getJSONObject("content").getJSONArray("items").put(JSONObject("""{"Id": "FAQ1", "Type": "ARTICLE", "Name": "How do I change my appointment?",
                "Category": {"Id": "faq", "Type": "CATEGORY", "Name": "FAQ"}, "Elements": [{"Type": "HTML", "Value": "<p>Call the clinic that booked it.</p>"}]}"""))
        })
        Screens.tap(main, "Request an appointment")
        val request = opened(main, RequestAppointmentActivity::class.java)
        // The screen shows its title (on the toolbar of its layout).
        Screens.shown(request, "Request an appointment")
        // Each place's name, its description, then its number; the FAQ's question before its link.
        AppRun.assertReads(request, "Arizona", "Phoenix and Scottsdale", "480-555-0117", "Questions about appointments?", "Read the FAQs")
        Screens.tap(request, "480-555-0117")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val call = AppRun.await("the call request was not kept") { AppRun.server.record().array("callRequests").optJSONObject(0) }
        assertEquals(listOf("P4471902", "480-555-0117", "CALL"), listOf(call.getString("PatientId"), call.getString("Phone"), call.getString("RequestType")))
        assertEquals(listOf("android.intent.action.DIAL tel:480-555-0117"), next(request).filter { "DIAL" in it })

        // The FAQ link stands on no solid fill (a fill in its label's colour hid it).
        val faqs = Screens.views(request).first { it.id == R.id.cell_request_appointment_action_button }
        assertTrue(faqs.backgroundTintList!!.getColorForState(faqs.drawableState, 0).ushr(24) < 0x80)
        Screens.tap(request, "Read the FAQs")
        val faq = opened(request, FrequentlyAskedQuestionsListActivity::class.java)
        Screens.tap(faq, "How do I change my appointment?")
        assertTrue(html(opened(faq, FrequentlyAskedQuestionsDetailActivity::class.java)).contains("Call the clinic that booked it."))
    }

    @Test
    fun getCareHandsOffToSchedulingEVisitVideoVisitAndTheSymptomChecker() {
        val main = signIn(data("Schedule a visit" to "scheduling", "E-visit" to "expresscareonline", "Video visit now" to "videoVisit",
            "Check symptoms" to "checksymptoms") { data -> data.getJSONObject("application").getJSONArray("stringValues")
                .put(JSONObject().put("Key", "ECOLANDINGNEW").put("Value", "<p>Get care for minor illnesses online.</p>"))
                .put(JSONObject().put("Key", "PATIENTCHECKSYMPTOMSMESSAGE").put("Value", "<p>Find out where to get care.</p>")) })
        tab(main, R.id.health_record_screen)
        Screens.shown(main, "Check symptoms")
        next(main)
        // Scheduling and the on-demand video visit (booked through the portal's scheduling).
        Screens.tap(main, "Schedule a visit")
        Screens.tap(main, "Video visit now")
        assertEquals(listOf(WebSchedulingActivity::class.java.name, WebSchedulingActivity::class.java.name), next(main))
        // The e-visit and symptom checker introductions, from the data, then their portal features.
        Screens.tap(main, "E-visit")
        val eVisit = opened(main, ExpressCareOnlineIntroductionActivity::class.java)
        assertEquals("<p>Get care for minor illnesses online.</p>", html(eVisit))
        assertEquals("Start an e-visit", eVisit.findViewById<android.widget.TextView>(R.id.view_web_introduction_button).text.toString())
        // Loaded, an introduction as tall as the screen (the host's web view measures no page) leaves the button on the screen.
        val page = Screens.views(eVisit).filterIsInstance<WebView>().first()
        shadowOf(page).webViewClient.onPageFinished(page, null)
        page.minimumHeight = eVisit.window.decorView.height
        AppRun.idle()
        val start = eVisit.findViewById<View>(R.id.view_web_introduction_button)
        assertTrue("the e-visit's button is off the screen", start.isShown && start.height > 0 && Screens.top(start) + start.height <= eVisit.window.decorView.height)
        eVisit.findViewById<View>(R.id.view_web_introduction_button).performClick()
        AppRun.idle()
        assertEquals(listOf(EVisitWebViewActivity::class.java.name), next(eVisit))
        Screens.tap(main, "Check symptoms")
        val symptoms = opened(main, CheckSymptomsActivity::class.java)
        assertEquals("<p>Find out where to get care.</p>", html(symptoms))
        assertEquals("Check your symptoms", symptoms.findViewById<android.widget.TextView>(R.id.view_web_introduction_button).text.toString())
        symptoms.findViewById<View>(R.id.view_web_introduction_button).performClick()
        AppRun.idle()
        assertEquals(listOf(SymptomCheckerWebViewActivity::class.java.name), next(symptoms))
        // The appointments tab's get care ends with its link to request by phone (a secondary option), which opens the request screen.
        tab(main, R.id.appointments_screen)
        AppRun.idle()
        main.findViewById<View>(R.id.button2).performClick()
        Screens.tap(main, main.getString(R.string.request_appointments_by_phone))
        opened(main, RequestAppointmentActivity::class.java)
    }

    @Test
    fun withoutTheirDataTheScreensShowTheirEmptyOrErrorStates() {
        val main = signIn(data("Radiology" to "radiologyresults", "E-visit" to "expresscareonline") { data ->
            data.put("radiologyExams", JSONArray())
            data.getJSONObject("graphql").remove("messagesPage")
            val values = data.getJSONObject("application").getJSONArray("stringValues")
            values.remove((0 until values.length()).first { values.getJSONObject(it).getString("Key") == "SELFSCHEDULING" })
        })
        // No self-scheduling address: the request screen's error cell.
        Screens.tap(main, "Request an appointment")
        Screens.shown(opened(main, RequestAppointmentActivity::class.java), "Something went wrong")
        tab(main, R.id.health_record_screen)
        // No exams: the radiology list's empty cell.
        Screens.tap(main, "Radiology")
        Screens.shown(opened(main, RadiologyActivity::class.java), "No imaging results")
        // No e-visit introduction: its error cell.
        Screens.tap(main, "E-visit")
        Screens.shown(opened(main, ExpressCareOnlineIntroductionActivity::class.java), "We couldn't load this page. Please try again.")
        // No messages page from the gateway: the messages tab's request fails, the app reports it and shows its error state.
        tab(main, R.id.messages_screen)
        AppRun.await("no failed messages page was tracked") { Tealium["alrizo"]!!.dispatches.any { it.payload().values.contains("messages page request failed") }.takeIf { it } }
        Screens.shown(main, main.getString(R.string.error_or_empty_error_sub))
    }
}
