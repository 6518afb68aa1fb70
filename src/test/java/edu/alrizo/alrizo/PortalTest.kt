package edu.alrizo.alrizo

import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import epic.mychart.android.library.R
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.navigation.PathManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * The portal's features from the program's start: sign-in as the data's user, then the
 * app's own way into the feature (its router, PathManager, or the portal launcher its screens call),
 * against the stand-in server on each test's own data: the portal's side of one patient.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PortalTest {

    /** The shipped data with the test's own portal patient. */
    private fun data(patient: String): File {
        val data = JSONObject(StandIn.shippedData.readText())
        data.getJSONObject("portal").put("patients", JSONArray().put(JSONObject(patient).put("AccountID", "WP-4471902")))
        return StandIn.data(data.toString())
    }

    private fun signIn(patient: String) = AppRun.signIn("jordan.avery@example.org", "Harbor-Light-42", data(patient))

    private fun portalPatient(): JSONObject = AppRun.server.record().root.getJSONObject("portal").getJSONArray("patients").getJSONObject(0)

    private val listener = object : EpicLibrary.EpicFunctionalityListener {
        override fun onFailure() = throw AssertionError("the portal refused the feature")
    }

    /** The screen the activity started, created as the system would. */
    private fun opened(from: Activity): Activity {
        val intent = AppRun.await("no screen opened") { shadowOf(from).nextStartedActivity }
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        AppRun.idle(3000)
        return screen
    }

    @Test
    fun testResultsListAndAResultsDetailsShowTheDataResults() {
        val main = signIn("""{"testResults": [{"ObjectID": "TR-1", "Name": "Lipid Panel", "OrderedBy": "Lena Ortiz, MD",
            "Status": "Final", "ResultDate": "2026-11-24T08:12:00-0600", "ResultType": "1", "Components": {"Component": [
            {"Name": "Triglycerides", "Value": "148", "HtmlValue": "<p>148</p>", "Unit": "mg/dL", "RefRange": "<150"},
            {"Name": "LDL cholesterol", "Unit": "mg/dL", "RefRange": "<100"}]}},
            {"ObjectID": "TR-2", "Name": "Hemoglobin A1c", "OrderedBy": "Lena Ortiz, MD", "Status": "Final", "ResultDate": "2026-11-25T08:15:00-0600", "ResultType": "1"}]}""")
        PathManager.launchActivity(main, "testResults", Bundle().apply { putParcelable("CURRENT_PATIENT", main.identityManager.patient) }, listener)
        val list = opened(main)
        AppRun.show("portal-test-results", list)
        AppRun.assertShows(list, "Lipid Panel", "Lena Ortiz, MD", "Hemoglobin A1c")
        // The list starts below the bar, and a row reads the result's name before its date.
        val name = Screens.views(list).filterIsInstance<TextView>().first { it.text.toString() == "Lipid Panel" }
        val row = name.parent as View
        val date = row.findViewById<TextView>(R.id.wp_testresultslistitem_date)
        assertTrue(row.windowTop() >= (list as androidx.appcompat.app.AppCompatActivity).supportActionBar!!.height && name.windowTop() < date.windowTop())
        // ... right at the bar's foot, with no second bar's height of blank above it.
        assertTrue(row.windowTop() <= list.supportActionBar!!.height + 4)
        // The result's details: its component with the unit, the reference range and the value.
        AppRun.click(list, "Lipid Panel")
        val detail = opened(list)
        AppRun.assertShows(detail, "Triglycerides mg/dL", "<150")
        // The range's label stands above the range, not under it beside the next component.
        val shown = AppRun.texts(detail)
        assertEquals("Normal range", shown[shown.indexOf("<150") - 1])
        // The result's name starts below the bar.
        val detailName = detail.findViewById<TextView>(R.id.wp_testdetail_name)
        assertTrue(detailName.windowTop() >= (detail as androidx.appcompat.app.AppCompatActivity).supportActionBar!!.height)
        val pages = Screens.views(detail).filterIsInstance<WebView>().map { shadowOf(it).lastLoadData?.data.orEmpty() }
        assertTrue(pages.toString(), pages.any { "<p>148</p>" in it })
        // A component with no value: its row names its normal range under its name, above the next section.
        val range = detail.findViewById<TextView>(R.id.wp_testdetail_component_stdrange_label)
        assertEquals(detail.getString(R.string.wp_testdetail_rangeheader), range.text.toString())
        assertTrue(range.isShown && range.height > 0)
    }

    /** A result's details with a recipient, for a patient who may ask medical questions: its message action opens a new message. */
    @Test
    fun aResultsMessageActionOpensANewMessage() {
        val data = JSONObject(data("""{"testResults": [{"ObjectID": "TR-4", "Name": "Lipid Panel", "OrderedBy": "Lena Ortiz, MD",
            "Status": "Final", "ResultDate": "2026-11-24T08:12:00-0600", "ResultType": "1",
            "Recipients": {"WPMessageRecipient": [{"ObjectID": "PRV-1207", "Name": "Lena Ortiz, MD"}]}}]}""").readText())
        data.getJSONObject("portal").getJSONObject("7D3E9A12-4B6C-4F1E-8A2D-5C9B0E7F3A61").getJSONArray("PatientAccesses")
            .getJSONObject(0).getJSONObject("FeatureInformation").getJSONArray("EnabledFeatures").put("MEDICALADVICE")
        val main = AppRun.signIn("jordan.avery@example.org", "Harbor-Light-42", StandIn.data(data.toString()))
        PathManager.launchActivity(main, "testResults", Bundle().apply { putParcelable("CURRENT_PATIENT", main.identityManager.patient) }, listener)
        val list = opened(main)
        AppRun.click(list, "Lipid Panel")
        val detail = opened(list)
        detail.findViewById<View>(R.id.wp_testdetail_action_button).performClick()
        val intent = AppRun.await("no new message opened") { shadowOf(detail).nextStartedActivity }
        assertEquals("epic.mychart.android.library.messages.ComposeActivity", intent.component!!.className)
    }

    /** A result's details left in the background come back from the state the system kept as a parcel, with its comment, specimen, addendum and scan. */
    @Test
    fun aResultsDetailsComesBackFromItsSavedState() {
        val main = signIn("""{"testResults": [{"ObjectID": "TR-3", "Name": "Chest X-ray", "OrderedBy": "Lena Ortiz, MD", "Status": "Final",
            "ResultDate": "2026-11-24T08:12:00-0600", "ResultType": "1", "HasScans": true,
            "Comments": {"Comment": [{"Text": "Your lungs look clear.", "ProviderName": "Lena Ortiz, MD"}]},
            "Specimens": {"Specimen": [{"ID": "SP-1", "Source": "Left arm"}]},
            "Addenda": {"Addendum": [{"Text": "Compared with the film of 2025.", "Name": "Lena Ortiz, MD"}]},
            "Scans": {"Scan": [{"DcsID": "DCS-1", "FileName": "chest.pdf", "FileType": "pdf", "ScanDateTime": "2026-11-24T08:30:00-0600"}]}}]}""")
        PathManager.launchActivity(main, "testResults", Bundle().apply { putParcelable("CURRENT_PATIENT", main.identityManager.patient) }, listener)
        val list = opened(main)
        AppRun.click(list, "Chest X-ray")
        val intent = AppRun.await("no screen opened") { shadowOf(list).nextStartedActivity }
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        val first = Robolectric.buildActivity(screen, intent).setup()
        AppRun.idle(3000)
        val shown = arrayOf("Your lungs look clear.", "Left arm", "Compared with the film of 2025.", "Scanned ")
        AppRun.assertShows(first.get(), *shown)
        val state = Bundle()
        first.pause().stop().saveInstanceState(state).destroy()
        val parcel = Parcel.obtain().apply { writeBundle(state); setDataPosition(0) }
        val restored = Robolectric.buildActivity(screen, intent).setup(parcel.readBundle(javaClass.classLoader)).get()
        AppRun.idle()
        AppRun.assertShows(restored, *shown)
    }

    /** With the web view engine: the finished page runs the screen's page script (its continue-later button's), through loadUrl. */
    @Test
    @Config(shadows = [HostWebView::class])
    fun eCheckInShowsTheAppointmentQuestionsAndAnsweringCompletesIt() {
        val main = signIn("""{"appointments": [{"CSN": "80551231", "DAT": "66018.001", "VisitType": "Annual Physical", "ECheckInStatus": 3,
            "eCheckIn": {"questions": [{"id": "allergies", "text": "Any new allergies since your last visit?"}]}}]}""")
        EpicLibrary.launchPreCheckIn(main.identityManager.patient!!, "80551231", main, listener)
        submit(opened(main), "Any new allergies since your last visit?", "questionnaire=&allergies=None")
        val appointment = portalPatient().getJSONArray("appointments").getJSONObject(0)
        assertEquals(5, appointment.getInt("ECheckInStatus"))
        assertEquals("None", appointment.getJSONObject("eCheckIn").getJSONObject("answers").getString("allergies"))
    }

    @Test
    fun webSchedulingShowsTheOpenSlotsAndBookingOneAddsTheAppointment() {
        val main = signIn("""{"scheduling": {"visitTypes": [{"ID": "VT-1", "Name": "Office Visit",
            "slots": [{"ID": "SL-1", "DateTime": "2027-01-05T10:00:00-06:00", "Provider": "Lena Ortiz, MD"}]}]}}""")
        EpicLibrary.launchAppointmentScheduling(main.identityManager.patient!!, main, listener)
        submit(opened(main), "Office Visit", "visitType=VT-1&slot=SL-1")
        val booked = portalPatient().getJSONArray("appointments").getJSONObject(0)
        assertEquals("Office Visit", booked.getString("VisitType"))
        assertEquals("2027-01-05T10:00:00-06:00", booked.getString("DateTime"))
        assertEquals(0, portalPatient().getJSONObject("scheduling").getJSONArray("visitTypes").getJSONObject(0).getJSONArray("slots").length())
    }

    @Test
    fun eVisitQuestionnaireIsSubmitted() {
        val main = signIn("{}")
        EpicLibrary.launchExpressCareOnline(main.identityManager.patient!!, main, listener)
        submit(opened(main), "E-Visit: Cold and Flu Symptoms", "questionnaire=&symptoms=Sore+throat&since=Monday")
        assertEquals("Sore throat", portalPatient().getJSONArray("evisits").getJSONObject(0).getJSONObject("answers").getString("symptoms"))
    }

    /**
     * The page the screen's web view loads shows the text; its form is sent as the web view sends it
     * (no browser engine runs here).
     */
    private fun submit(screen: Activity, shows: String, form: String) {
        val url = AppRun.await("the page was not loaded") { webView(screen.window.decorView)?.let { shadowOf(it).lastLoadedUrl } }
        val page = http(url, null)
        assertTrue(page, page.contains(shows))
        val action = Regex("action=\"([^\"]*)\"").find(page)!!.groupValues[1].replace("&amp;", "&")
        http(URL(URL(url), action).toString(), form)
    }

    private fun View.windowTop(): Int = Screens.top(this)

    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    private fun http(url: String, form: String?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        if (form != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(form.toByteArray()) }
        }
        assertTrue("$url answered ${connection.responseCode}", connection.responseCode in 200..303)
        return connection.inputStream.readBytes().toString(Charsets.UTF_8)
    }
}
