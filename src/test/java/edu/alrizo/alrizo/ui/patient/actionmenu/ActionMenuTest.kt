/*
 * Drives the patient action menu and the proxy-access request it leads to under Robolectric. Each
 * test seeds its own JSON data into Screens.startSignedIn, which returns a server object and the
 * signed-in MainNavigationActivity. The menu is either built by openActionMenu from the main
 * activity's current identity and patient, or built from the very intent the patient home starts.
 * Activity results are never delivered on their own here: each test reads the started-for-result
 * intent from the shadow, lets the child finish, and feeds its result code and intent back with
 * receiveResult. requestIntroduction and pick are the shared steps of the request flow, and
 * server.record() is read back to check what the app sent.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.alrizo.patient.R
import com.google.android.material.textfield.TextInputLayout
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.Screens
import edu.alrizo.alrizo.TestData.PASSWORD
import edu.alrizo.alrizo.TestData.USER
import edu.alrizo.alrizo.TestData.data
import edu.alrizo.alrizo.TestData.patient
import edu.alrizo.alrizo.TestData.user
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.RequestProxyIntroductionActivity
import edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.form.RequestProxyFormActivity
import edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.picker.RequestProxyPickerActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Base64

/**
 * The patient's action menu, as the patient home opens it: the patient with the photo and the request for
 * access to another patient's record, from the start signed in as the data's user.
 */
@RunWith(RobolectricTestRunner::class)
class ActionMenuTest {
    /**
     * Shared seeded patient whose id is also the one user() links to; the menu shows it as MCN
     * with the leading letter dropped, so P4471902 appears as 4471902.
     */
    private val jordan = patient("P4471902", "Jordan", "Avery", 42)

    /**
     * Copies the main activity's identity and patient into the extras, so the menu opens for
     * whoever is signed in; setup() takes the activity through create, start and resume before it
     * is returned.
     */
    private fun openActionMenu(main: MainNavigationActivity): ActionMenuActivity =
        Robolectric.buildActivity(ActionMenuActivity::class.java, Intent(main, ActionMenuActivity::class.java)
            .putExtra("SHOW_BACK_BUTTON", true).putExtra("CURRENT_IDENTITY", main.identityManager.identity)
            .putExtra("CURRENT_PATIENT", main.identityManager.patient)).setup().get()

    @Test
    fun actionMenuShowsThePatientAndKeepsANewPhoto() {
        // Seeds one user linked to the single patient and signs in with the data's credentials.
        val (server, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan)), USER, PASSWORD)
        val menu = openActionMenu(main)
        // Waits for the MCN line, then checks that the same shown text also holds the patient's
        // first name.
        assertTrue(Screens.shown(menu, "MCN: 4471902").contains("Jordan"))
        // The grid's cells (a quarter of the width each) show all the lines of their names ("Add account", "Sign out").
        Screens.until("the grid's names in their cells") { Screens.views(menu).filterIsInstance<TextView>()
            .filter { it.id == R.id.cell_patient_action_menu_patient_account_name_text_view || it.id == R.id.cell_patient_action_menu_action_title_text_view }
            .takeIf { names -> names.size >= 2 && names.all { it.width > 0 && it.height >= it.layout.height } } }
        // The feature icons ("Sign out", the list's last row) stand on the circle that the code tints.
        Screens.views(menu).filterIsInstance<androidx.recyclerview.widget.RecyclerView>().forEach { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        // until keeps retrying while the block yields null, and takeIf gives null both for an
        // empty list and for any icon without a background, so the wait cannot pass before the
        // last row is bound.
        Screens.until("the feature icons on their circles") { Screens.views(menu).filter { it.id == R.id.cell_patient_action_menu_action_icon_image_view }
            .takeIf { icons -> icons.isNotEmpty() && icons.all { it.background != null } } }

        // No photo yet: the photo's place offers to add one, from the photos on the device.
        Screens.until("the add-photo action") {
            // The safe call and takeIf keep the wait going until the photo area exists and has its
            // click listener.
            menu.findViewById<View>(R.id.cell_patient_action_menu_patient_account_initials_and_photo_layout)?.takeIf { it.hasOnClickListeners() }
        }.performClick()
        // Choosing an existing photo is what makes the menu launch a picker for a result.
        Screens.until("the photo dialog") { ShadowDialog.getLatestDialog() }.findViewById<View>(R.id.dialog_add_edit_photo_choose_existing_photo).performClick()
        // Reads the picker's launch from the shadow; it stays null, and the wait continues, until
        // the menu starts it.
        val pick = Screens.until("the photo picker") { shadowOf(menu).nextStartedActivityForResult }
        // Writes the decoded constant to a real temp file so the returned file URI points at
        // readable bytes.
        val photo = File.createTempFile("photo", ".png").apply { writeBytes(Base64.getDecoder().decode(PNG)) }
        // Hands the picker's result back as if that file had been chosen; the intent ties it to
        // the launch just read.
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Passes only once the app has sent the photo and the server record holds it under the
        // user.
        Screens.until("the photo kept") { server.record().user(USER).has("photo") }
        // The photo takes its cell's size (it grew to the screen's height).
        Screens.until("the photo in its cell") { menu.findViewById<View>(R.id.cell_patient_action_menu_patient_account_image_view).takeIf { it.height in 1..it.width } }
    }

    /**
     * Add account's introduction and its begin button, shown once the page with the data's agreement has finished
     * loading (finished before the agreement is loaded, the load hides the button again).
     */
    private fun requestIntroduction(menu: Activity): Pair<Activity, TextView> {
        // Tapping the menu's Add account entry opens the request introduction.
        Screens.tap(menu, "Add account")
        val introduction = Screens.opened(menu, RequestProxyIntroductionActivity::class.java)
        // Finds the WebView whose last loaded HTML holds text from the seeded PROXYAGREEMENT
        // value, so every caller must seed that agreement or this wait never ends.
        val page = Screens.until("the introduction") {
            Screens.views(introduction).filterIsInstance<WebView>().firstOrNull { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("another patient") == true }
        }
        // Robolectric does not finish page loads by itself, so the finish is reported by hand, and
        // only after the agreement has loaded, as the function's doc requires.
        shadowOf(page).webViewClient.onPageFinished(page, null)
        // The begin button counts only once it is shown, not merely inflated.
        return introduction to Screens.until("the begin button") { introduction.findViewById<TextView>(R.id.view_web_introduction_button).takeIf { it.isShown } }
    }

    /** Opens the field's picker, chooses the text and goes back with it, as the picker hands its choice back. */
    private fun pick(form: Activity, field: Int, choice: String) {
        // Clicking the field's text box, not focusing it, is what opens the picker.
        form.findViewById<TextInputLayout>(field).editText!!.performClick()
        val picker = Screens.opened(form, RequestProxyPickerActivity::class.java)
        Screens.tap(picker, choice)
        // Going back is how the picker finishes and sets the result carrying the tapped choice.
        picker.onBackPressed()
        Screens.until("the picker to close") { picker.isFinishing }
        // Feeds the picker's own result code and intent to the form, since Robolectric does not
        // deliver them.
        shadowOf(form).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun closingTheMenuThePatientHomeOpenedKeepsThePatient() {
        // Seeds a patient home with one section holding a single feature titled Inbox, the title
        // showPatientHome is given.
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan), """"patientHome": {"P4471902": {"Sections": [{"Title": "Care",
            "Layout": "REGULAR", "Features": [{"Id": "messages", "Switch": "EPIC", "Title": "Inbox"}]}]}}"""), USER, PASSWORD)
        PortalRun.showPatientHome(main, "Inbox")
        val name = Screens.until("the patient's row") { main.findViewById<View>(R.id.cell_patient_home_patient_name_text_view) }
        // Walks up from the name text to its first ancestor with a click listener, since the row
        // rather than the text takes the tap.
        generateSequence(name) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val request = Screens.until("the action menu") { shadowOf(main).nextStartedActivityForResult }
        // Builds the menu from the intent the home started, so it gets exactly the extras the home
        // put.
        val menu = Robolectric.buildActivity(ActionMenuActivity::class.java, request.intent).setup().get()
        Screens.shown(menu, "MCN: 4471902")
        menu.onBackPressed()
        Screens.until("the menu to close") { menu.isFinishing }
        // Returns the menu's back-press result to the main activity, which is the path under test.
        shadowOf(main).receiveResult(request.intent, shadowOf(menu).resultCode, shadowOf(menu).resultIntent)
        // Lets pending work run before the patient is read.
        AppRun.idle()
        // Closing the menu must leave the same patient selected.
        assertEquals("P4471902", main.identityManager.patient?.id)
    }

    @Test
    fun proxyAccessRequestIsPostedAndApproved() {
        // The last argument starts with a comma, so it is spliced into the patient's JSON and adds
        // a date of birth.
        val margaret = patient("P6604417", "Margaret", "Lindqvist", 74, """, "DateOfBirth": "1951-11-02T00:00:00"""")
        // Seeds the agreement that requestIntroduction waits for and the gender and relationship
        // options the pickers list; the relationship option pairs a shown key with a value.
        val (server, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan, margaret),
            """"application": {"stringValues": [{"Key": "PROXYAGREEMENT", "Value": "<p>See another patient's record.</p>"},
                {"Key": "PROXYGENDERS", "Value": ["Female", "Male"]}, {"Key": "PROXYRELATIONSHIPS", "Value": [{"Key": "Adult child", "Value": "4"}]},
                {"Key": "HELPFINDINGMCN", "Value": "https://help.example/mcn"}, {"Key": "ONLINESERVICESASSISTANT", "Value": "https://help.example/online"}]}"""), USER, PASSWORD)
        val (introduction, begin) = requestIntroduction(openActionMenu(main))
        assertEquals("Request access", begin.text.toString())
        begin.performClick()

        val form = Screens.opened(introduction, RequestProxyFormActivity::class.java)
        Screens.until("the form") { form.findViewById<View>(R.id.fragment_request_proxy_form_layout).takeIf { it.isShown } }
        form.findViewById<TextInputLayout>(R.id.fragment_request_proxy_form_mayo_clinic_number_layout).editText!!.setText("6604417")
        form.findViewById<TextInputLayout>(R.id.fragment_request_proxy_form_first_name_layout).editText!!.setText("Margaret")
        form.findViewById<TextInputLayout>(R.id.fragment_request_proxy_form_last_name_layout).editText!!.setText("Lindqvist")
        form.findViewById<TextInputLayout>(R.id.fragment_request_proxy_form_birth_date_layout).editText!!.performClick()
        val date = Screens.until("the date picker") { ShadowDialog.getLatestDialog() as? DatePickerDialog }
        // DatePicker months count from zero, so year 1951, month 10, day 2 is 2 November 1951, the
        // date of birth seeded for the second patient.
        date.updateDate(1951, 10, 2)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pick(form, R.id.fragment_request_proxy_form_legal_sex_layout, "Female")
        pick(form, R.id.fragment_request_proxy_form_relationship_layout, "Adult child")
        // Submits the filled form; the checks that follow read both the screen and the server
        // record.
        form.findViewById<View>(R.id.fragment_request_proxy_form_submit_button).performClick()

        Screens.shown(form, "Access granted")
        // Guards against the failure text showing alongside the success text.
        assertFalse(AppRun.texts(form).contains(form.getString(R.string.request_proxy_form_login_failure)))
        // Takes the first posted proxy request from the server record.
        val request: JSONObject = server.record().array("proxyRequests").getJSONObject(0)
        // The clinic number is sent as typed, without the letter the patient id starts with.
        assertEquals("6604417", request.getString("PROXYCLINICNUMBER"))
        // After approval the requested patient is the second entry of the user's accounts.
        assertEquals("P6604417", server.record().user(USER).getJSONArray("accounts").getString(1))
    }

    @Test
    fun clearingAChoiceWhoseOptionsNoLongerLoadKeepsThePicker() {
        // Same application data as the request test minus the relationships, so the genders list
        // sits at index 1 of stringValues.
        val (server, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"application": {"stringValues": [{"Key": "PROXYAGREEMENT", "Value": "<p>See another patient's record.</p>"},
                {"Key": "PROXYGENDERS", "Value": ["Female", "Male"]}, {"Key": "HELPFINDINGMCN", "Value": "https://help.example/mcn"},
                {"Key": "ONLINESERVICESASSISTANT", "Value": "https://help.example/online"}]}"""), USER, PASSWORD)
        val (introduction, begin) = requestIntroduction(openActionMenu(main))
        begin.performClick()
        val form = Screens.opened(introduction, RequestProxyFormActivity::class.java)
        pick(form, R.id.fragment_request_proxy_form_legal_sex_layout, "Female")
        val legalSex = form.findViewById<TextInputLayout>(R.id.fragment_request_proxy_form_legal_sex_layout).editText!!
        Screens.until("the choice on the form") { legalSex.text.toString() == "Female" }

        // The options fail to load when the picker opens again with the choice: its error shows, and Clear drops the choice.
        server.record().`object`("application").getJSONArray("stringValues").remove(1)
        // Reopening the picker with a choice already set reloads its options from the record just
        // changed.
        legalSex.performClick()
        val picker = Screens.opened(form, RequestProxyPickerActivity::class.java)
        Screens.shown(picker, "Something went wrong")
        // Clear is a menu item of the picker, so it is clicked through the shadow.
        shadowOf(picker).clickMenuItem(R.id.action_clear)
        picker.onBackPressed()
        Screens.until("the picker to close") { picker.isFinishing }
        shadowOf(form).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Passes only once the form has emptied the field from the returned result.
        Screens.until("the choice dropped from the form") { legalSex.text.isEmpty() }
    }

    private companion object {
        /**
         * Base64 text decoded with java.util.Base64 into the temp file that the photo picker's
         * result points at.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
    }
}
