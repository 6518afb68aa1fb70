package edu.alrizo.alrizo

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.alrizo.patient.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.utility.EpicLibrary
import epic.mychart.android.library.attachments.AttachmentLauncherActivity
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customviews.PdfViewerActivity
import epic.mychart.android.library.insurance.InsuranceActivity
import epic.mychart.android.library.letters.WebLettersActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/**
 * More of the portal's features from the program's start: sign-in as the data's user, then the
 * app's way into the feature (the health record tab's menu, or the app's portal launcher), against the
 * stand-in server on each test's own small data file.
 */
@RunWith(RobolectricTestRunner::class)
class PortalFeaturesTest {

    private val portalPatient get() = AppRun.server.record().`object`("portal").getJSONArray("patients").getJSONObject(0)

    /**
     * One user whose portal person has the portal's features, a health record menu of the items given
     * (title to path), and the patient's portal sections.
     */
    private fun data(items: Map<String, String>, patient: String, portal: String = "", person: String = "") = StandIn.data(
        """{"users": [{"userName": "sam@example.org", "password": "pw-1", "accounts": ["P1"], "identity": {"Id": "i1",
              "UserId": "U1", "FirstName": "Sam", "LastName": "Reyes", "FullName": "Sam Reyes", "Initials": "SR",
              "Email": "sam@example.org", "IsValidated": true, "PatientId": "P1", "AccountType": "Patient"}}],
            "patients": [{"Id": "P1", "Type": "Patient", "IsProxy": false, "IsRegistered": true, "EpicInternalPatientId": "WP-1",
              "Name": {"FirstName": "Sam", "LastName": "Reyes", "FullName": "Sam Reyes", "Initials": "SR"}}],
            "portal": {$portal"shareTokenMinutes": 30, "U1": {"AuthUsername": "U1", "AccountID": "WP-1", "Name": "Sam Reyes", "IsPatient": true,
              "ShowTerms": "0", "TicketTimeout": 30, "DeviceTimeout": 30, "Available2014Features": 16, "Available2015Features": 1,
              "Available2017Features": 221184, "Available2018Features": 34230624, "Available2019Features": 4194314, "Available2020Features": 8,$person
              "PatientAccesses": [{"AccountID": "WP-1", "DisplayName": "Sam", "Name": "Sam Reyes", "IsSelfProxy": true, "Status": 1,
                "FeatureInformation": {"EnabledFeatures": ["PERSONALIZE", "HTMLINSURANCEIDCARD", "ASSIGNEDTASKS", "ASSIGNEDTASKSACTON", "ASSIGNEDTASKSPERSONALIZETIME", "LETTERS", "MYDOCUMENTS", "IMMUNIZATIONS", "LABDETAILS"]}}]},
              "patients": [{"AccountID": "WP-1", $patient}]},
            ${menu(items).let { """"graphql": {"navigationByChannel": {"navigations": $it}}, "navigation": {"PATIENT": $it}""" }}}"""
    )

    private fun menu(items: Map<String, String>) = """{"bottomNavigation": [{"displayTitle": "Health record", "path": "healthRecord",
        "isAuthorized": true, "subNavigation": [${items.entries.joinToString { """{"displayTitle": "${it.key}", "path": "${it.value}", "isAuthorized": true}""" }}]}]}"""

    private fun signIn(items: Map<String, String>, patient: String, portal: String = "", person: String = "") = AppRun.signIn("sam@example.org", "pw-1", data(items, patient, portal, person))

    /** Taps the health record tab's menu item and sets up the portal screen it opens. */
    private fun <A : Activity> fromHealthRecord(main: MainNavigationActivity, item: String, screen: Class<A>): A {
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.health_record_screen
        AppRun.idle()
        AppRun.click(main, item)
        return open(screen)
    }

    /** Sets up the screen of this class that the activity (the main navigation, unless named) started. */
    private fun <A : Activity> open(screen: Class<A>, from: Activity = AppRun.main.get()): A {
        val intent = AppRun.await("${screen.simpleName} did not open") {
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
        }
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        AppRun.idle(3000)
        return activity
    }

    private fun launcher(main: MainNavigationActivity, launch: (EpicLibrary.EpicFunctionalityListener) -> Unit) =
        launch(object : EpicLibrary.EpicFunctionalityListener {
            override fun onFailure() = throw AssertionError("the portal refused the feature")
        })

    /** Waits until the screen shows the texts (the portal loads its data in the background). */
    private fun shows(activity: Activity, vararg texts: String) {
        runCatching { AppRun.await("") { texts.all { text -> AppRun.texts(activity).any { it.contains(text) } }.takeIf { it } } }
        AppRun.assertShows(activity, *texts)
    }

    private fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())

    private inline fun <reified V : View> views(view: View): List<V> = all(view).filterIsInstance<V>()

    /** The page the screen's web view loads, fetched from the server as the web view would. */
    private fun page(activity: Activity): String =
        URL(shadowOf(views<WebView>(activity.window.decorView).single()).lastLoadedUrl).readText()

    @Test
    fun insuranceListsTheCoverages() {
        val main = signIn(mapOf("Insurance" to "insurance"), """"coverages": [{"CoverageID": "C1", "DisplayName": "Harbor Health PPO", "MemberID": "HHP-55"},
            {"CoverageID": "C2", "DisplayName": "Lakeside Dental", "MemberID": "LD-7"}]""", """"homepage": {"Menus": {"WP-1": [{"Id": "G1", "Name": "Insurance",
            "Items": [{"Id": "I1", "Name": "Insurance card", "Applications": ["MYCHART"], "ActivityDescriptor": "epichttp://insurancecard"}]}]}}, """)
        launcher(main) { EpicLibrary.launchEpicActivity(main.currentPatient!!, main, it, "epichttp://legacyinsurancecards") }
        shows(open(InsuranceActivity::class.java), "Harbor Health PPO", "HHP-55", "Lakeside Dental")
        // The health record's Insurance entry opens the insurance card's page (its home page menu item grants it).
        val card = fromHealthRecord(main, "Insurance", ComponentActivity::class.java)
        assertTrue(shadowOf(views<WebView>(card.window.decorView).single()).lastLoadedUrl.contains("epichttp=epichttp%3A%2F%2Finsurancecard"))
        assertTrue(page(card).contains("<h2>Lakeside Dental</h2><p>Member ID: LD-7"))
        // With no coverages the list says so.
        portalPatient.put("coverages", org.json.JSONArray())
        launcher(main) { EpicLibrary.launchEpicActivity(main.currentPatient!!, main, it, "epichttp://legacyinsurancecards") }
        shows(open(InsuranceActivity::class.java), main.getString(R.string.wp_insurance_nocoverages))
    }

    @Test
    fun aTaskMarkedDoneAndAShareTokenMadeChangeTheRecord() {
        val main = signIn(mapOf("To Do" to "toDo", "Share Everywhere" to "sharingHub"), """"tasks": [{"TaskID": "T1", "Title": "Walk for 20 minutes",
            "DocType": {"Value": 0}, "TaskInstances": [{"TaskInstant": "I1", "dueInMinutes": 0, "IsActionable": true, "TaskStatus": {"Value": 0}}]}],
            "reminders": {"NotificationTimeZoneTitle": "${java.util.TimeZone.getDefault().id}", "PersonalizedGroups": [
              {"Number": 1, "Title": "Morning", "DefaultTime": "2026-12-15T08:00:00+0000"}, {"Number": 5, "Title": "Bedtime", "DefaultTime": "2026-12-15T21:00:00+0000"}]}""")
        val todo = fromHealthRecord(main, "To Do", ComponentActivity::class.java)
        shows(todo, "Walk for 20 minutes")
        // The task's row shows below the header animation, and the More sheet stays below the screen until More is tapped.
        val top = Screens::top
        val header = todo.findViewById<View>(epic.mychart.android.library.R.id.headerBaseAnimation)
        assertTrue(top(views<android.widget.TextView>(todo.window.decorView).first { it.text == "Walk for 20 minutes" }) >= top(header) + header.height &&
            top(todo.findViewById(epic.mychart.android.library.R.id.wp_todo_bottom_sheet)) >= todo.window.decorView.height)
        // The Tasks tab's count of today's tasks reads on the tab's blue.
        val count = todo.findViewById<TextView>(epic.mychart.android.library.R.id.wp_count)
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(count.currentTextColor, com.brivitra.patientengagement.todo.shared.BottomNavigationView.getTintColor(todo.findViewById(epic.mychart.android.library.R.id.wp_bottom_navigation))) >= 4.5)
        // The task's buttons say what they do (the code sets no text: the layout's hint shows).
        assertEquals(listOf("Done", "Skip"), listOf(epic.mychart.android.library.R.id.firstActionButton, epic.mychart.android.library.R.id.secondActionButton)
            .map { id -> views<TextView>(todo.window.decorView).first { it.id == id }.let { "${it.text.ifEmpty { it.hint }}" } })
        views<View>(todo.window.decorView).first { it.id == epic.mychart.android.library.R.id.firstActionButton }.performClick()
        AppRun.idle()
        assertEquals(1, portalPatient.getJSONArray("tasks").getJSONObject(0).getJSONArray("TaskInstances").getJSONObject(0).getJSONObject("TaskStatus").getInt("Value"))
        // Manage reminders (the More tab): the reminder groups' times and the time zone (time-zone customization is on),
        // one set to another time.
        Screens.tap(todo, todo.getString(epic.mychart.android.library.R.string.wp_todo_more_tab_title))
        Screens.tap(todo, todo.getString(epic.mychart.android.library.R.string.wp_todo_manage_reminders))
        shows(todo, todo.getString(epic.mychart.android.library.R.string.wp_todo_reminder_group_morning), "8:00 AM",
            todo.getString(epic.mychart.android.library.R.string.wp_todo_reminder_group_bedtime), "9:00 PM",
            java.util.TimeZone.getDefault().id.substringAfterLast('/').replace('_', ' ') + " (GMT")
        // The schedule's heading starts below the bar, right at its foot.
        val heading = top(views<TextView>(todo.window.decorView).first { it.id == epic.mychart.android.library.R.id.wp_reminder_schedule_info_header })
        assertTrue(heading >= (todo as androidx.appcompat.app.AppCompatActivity).supportActionBar!!.height && heading <= todo.supportActionBar!!.height + 4)
        // A group's icon stands above its name, not at the row's foot over the next group.
        val morning = views<TextView>(todo.window.decorView).first { it.text == todo.getString(epic.mychart.android.library.R.string.wp_todo_reminder_group_morning) }
        assertTrue(top((morning.parent as View).findViewById(epic.mychart.android.library.R.id.wp_reminder_schedule_bucket_icon)) < top(morning))
        AppRun.click(todo, "9:00 PM")
        views<android.widget.TimePicker>(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView).single().apply { hour = 22; minute = 15 }
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shows(todo, "10:15 PM")
        assertTrue(portalPatient.getJSONObject("reminders").getJSONArray("PersonalizedGroups").getJSONObject(1).getString("PersonalizedTime").endsWith("T22:15:00+0000"))
        // Tapping the time zone opens the zone picker (the JDK's zones, the data naming none); the zone picked is saved,
        // and so is the alert switch, whose row tells the patient what it does.
        AppRun.click(todo, AppRun.texts(todo).first { it.endsWith(")") && "(GMT" in it })
        Screens.until("the time-zone picker") { todo.title == todo.getString(epic.mychart.android.library.R.string.wp_todo_title_notificationtimezone) }
        shows(todo, todo.getString(epic.mychart.android.library.R.string.wp_todo_timezonelist_header_other))
        // A section's header stands above its first zone.
        val other = views<TextView>(todo.window.decorView).first { it.text == todo.getString(epic.mychart.android.library.R.string.wp_todo_timezonelist_header_other) }
        assertTrue(top(other) < top((other.parent as View).findViewById(epic.mychart.android.library.R.id.wp_time_zone_city_name_textview)))
        // Its search box starts below the bar, and says what it is for.
        assertTrue(top(views<EditText>(todo.window.decorView).single()) >= (todo as androidx.appcompat.app.AppCompatActivity).supportActionBar!!.height)
        assertTrue(!views<EditText>(todo.window.decorView).single().hint.isNullOrEmpty())
        views<EditText>(todo.window.decorView).single().setText("Auckland")
        AppRun.idle()
        AppRun.click(todo, "Auckland")
        shows(todo, "Auckland (GMT", todo.getString(epic.mychart.android.library.R.string.wp_todo_toggle_alertwhentimezonediffers),
            todo.getString(epic.mychart.android.library.R.string.wp_todo_toggle_alertwhentimezonediffers_footer))
        views<View>(todo.window.decorView).first { it.id == epic.mychart.android.library.R.id.wp_alert_when_time_zone_differs_row }.performClick()
        AppRun.idle()
        assertEquals("Pacific/Auckland", portalPatient.getJSONObject("reminders").getString("NotificationTimeZoneTitle"))
        assertTrue(portalPatient.getJSONObject("reminders").getBoolean("AlertWhenTimeZoneDiffers"))

        val share = fromHealthRecord(main, "Share Everywhere", ComponentActivity::class.java)
        AppRun.click(share, "Continue")
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        views<EditText>(dialog.window!!.decorView).single().setText("Dr. Lee")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        val token = portalPatient.getJSONArray("shareTokens").getJSONObject(0)
        assertEquals("Dr. Lee", token.getString("accessor"))
        shows(share, token.getString("token"), "Dismiss")
    }

    @Test
    fun aSubmittedQuestionnaireReloadsTheTaskListOnTheScreensClock() {
        val main = signIn(mapOf("To Do" to "toDo"), """"tasks": [{"TaskID": "T1", "Title": "Walk for 20 minutes",
            "DocType": {"Value": 0}, "TaskInstances": [{"TaskInstant": "I1", "dueInMinutes": 0, "IsActionable": true, "TaskStatus": {"Value": 0}}]}]""")
        val todo = fromHealthRecord(main, "To Do", ComponentActivity::class.java)
        shows(todo, "Walk for 20 minutes")
        // The questionnaire's answers gave the patient a task; when it returns (its request code, 1003, answered OK),
        // the list reloads 2 s later on the screen's own clock.
        portalPatient.getJSONArray("tasks").put(JSONObject("""{"TaskID": "T2", "Title": "Check your blood pressure", "DocType": {"Value": 0},
            "TaskInstances": [{"TaskInstant": "I2", "dueInMinutes": 0, "IsActionable": true, "TaskStatus": {"Value": 0}}]}"""))
        fun fragments(manager: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
            manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
        fragments((todo as androidx.fragment.app.FragmentActivity).supportFragmentManager)
            .filterIsInstance<com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment>().single()
            .onActivityResult(1003, Activity.RESULT_OK, null)
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        AppRun.await("the task list did not reload", 1) { AppRun.texts(todo).contains("Check your blood pressure").takeIf { it } }
    }

    @Test
    fun aNameTypedForAShareTokenStillRequestsItWhenTheAppComesBack() {
        val main = signIn(mapOf("Share Everywhere" to "sharingHub"), """"tasks": []""")
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.health_record_screen
        AppRun.idle()
        AppRun.click(main, "Share Everywhere")
        val intent = AppRun.await("the Share Everywhere screen did not open") {
            generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == ComponentActivity::class.java.name }
        }
        val screen = Robolectric.buildActivity(ComponentActivity::class.java, intent).setup()
        AppRun.idle(3000)
        AppRun.click(screen.get(), "Continue")
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        views<EditText>(dialog.window!!.decorView).single().setText("Nurse Okafor")
        // The app goes to the background and comes back with the dialog still open and the name in it.
        screen.pause().stop()
        AppRun.idle()
        screen.restart().resume()
        AppRun.idle()
        val request = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
        assertTrue(request.isEnabled)
        request.performClick()
        AppRun.idle()
        assertEquals("Nurse Okafor", portalPatient.getJSONArray("shareTokens").getJSONObject(0).getString("accessor"))
    }

    @Test
    fun aDoseDueLaterTodayIsNotCalledPastDue() {
        val now = java.util.Calendar.getInstance()
        val later = (24 * 60 - now.get(java.util.Calendar.HOUR_OF_DAY) * 60 - now.get(java.util.Calendar.MINUTE)) / 2
        val main = signIn(mapOf("To Do" to "toDo"), """"tasks": [{"TaskID": "M1", "Title": "Metformin 500 mg tablet", "DocType": {"Value": 1},
            "Medication": {"ID": "MED1", "Name": "Metformin 500 mg tablet", "Instructions": "Take 1 tablet with dinner"},
            "TaskInstances": [{"TaskInstant": "D1", "dueInMinutes": $later, "IsActionable": true, "TaskStatus": {"Value": 0}}]}]""")
        val todo = fromHealthRecord(main, "To Do", ComponentActivity::class.java)
        shows(todo, "Metformin 500 mg tablet", "Take 1 tablet with dinner")
        assertTrue(AppRun.texts(todo).none { it == todo.getString(epic.mychart.android.library.R.string.wp_past_medication_instructions) })
    }

    @Test
    fun theTimeZoneSearchFindsAZoneAfterItsTextIsReplaced() {
        val main = signIn(mapOf("To Do" to "toDo"), """"tasks": [], "reminders": {"NotificationTimeZoneTitle": "${java.util.TimeZone.getDefault().id}",
            "PersonalizedGroups": [{"Number": 1, "Title": "Morning", "DefaultTime": "2026-12-15T08:00:00+0000"}]}""")
        val todo = fromHealthRecord(main, "To Do", ComponentActivity::class.java)
        Screens.tap(todo, todo.getString(epic.mychart.android.library.R.string.wp_todo_more_tab_title))
        Screens.tap(todo, todo.getString(epic.mychart.android.library.R.string.wp_todo_manage_reminders))
        shows(todo, java.util.TimeZone.getDefault().id.substringAfterLast('/').replace('_', ' ') + " (GMT")
        AppRun.click(todo, AppRun.texts(todo).first { it.endsWith(")") && "(GMT" in it })
        Screens.until("the time-zone picker") { todo.title == todo.getString(epic.mychart.android.library.R.string.wp_todo_title_notificationtimezone) }
        // A longer search text that is not the first one typed on (a paste over it) searches all the zones again.
        views<EditText>(todo.window.decorView).single().setText("Auckland")
        AppRun.idle()
        views<EditText>(todo.window.decorView).single().setText("Los Angeles")
        AppRun.idle()
        assertTrue(views<TextView>(todo.window.decorView).any { it.id == epic.mychart.android.library.R.id.wp_time_zone_city_name_textview && it.text.toString() == "Los Angeles" })
    }

    @Test
    fun aDocumentsPdfOpensInTheViewer() {
        val main = signIn(mapOf("Documents" to "documents"), """"documents": [{"DcsId": "D1", "Label": "Visit summary", "FileExtension": "pdf",
            "lines": ["Follow up in 12 months."]}]""")
        val documents = fromHealthRecord(main, "Documents", ComponentActivity::class.java)
        val link = Regex("href=\"([^\"]+)\"").find(page(documents))!!.groupValues[1].replace("&amp;", "&")
        val web = views<WebView>(documents.window.decorView).single()
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link)
        // The viewer gets the PDF (its page rendering is native, which the host lacks).
        val launcher = open(AttachmentLauncherActivity::class.java, documents)
        val viewer = AppRun.await("the PDF viewer did not open") {
            generateSequence { shadowOf(launcher).nextStartedActivity }.firstOrNull { it.component?.className == PdfViewerActivity::class.java.name }
        }
        val pdf = viewer.extras!!.keySet().mapNotNull { viewer.extras!!.get(it) as? ByteArray }.single()
        assertTrue(String(pdf, Charsets.ISO_8859_1).let { it.startsWith("%PDF") && it.contains("Follow up in 12 months.") })
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    fun covidStatusShowsTheVaccinationsAndTheTestResult() {
        val main = signIn(mapOf("COVID-19" to "covidStatus"), """"covidStatus": {"PatientDisplayName": "Sam Reyes", "VaccineStatus": "2",
            "VaccineDosesAdministered": 2, "VaccineDosesRequired": 2, "ResourceLinks": [], "PreviousScreeningSubmissions": [], "VaccineSyncEnabledOrganizations": [],
            "AdministeredVaccines": [{"Name": "COVID-19 mRNA", "AdministrationDate": "2021-04-12", "DoseNumber": 1, "Location": "Rochester Clinic"}],
            "TestingStatus": "2", "OrganizationInfo": {"OrganizationID": "HARBOR", "OrganizationName": "Harbor Health"},
            "ShowVaccineGreenLight": true,
            "SupportingTestResults": [{"Id": "CT-4", "Name": "SARS-CoV-2 antigen", "ResultDate": "2026-03-02", "Status": "2", "ResultingLabName": "Harbor Lab"}]}""",
            person = """ "Available2021Features": 4096,""")
        val screen = fromHealthRecord(main, "COVID-19", ComponentActivity::class.java)
        shows(screen, "Sam Reyes", "COVID-19 mRNA", "Rochester Clinic", "SARS-CoV-2 antigen", "Harbor Lab", main.getString(R.string.wp_infection_control_learn_more_button))
        // The test result is laid out on the screen, not pushed below it by the patient's photo.
        val result = views<TextView>(screen.window.decorView).single { it.text.toString() == "SARS-CoV-2 antigen" }
        assertTrue(result.height > 0 && result.getGlobalVisibleRect(Rect()))
        // The patient's name draws in the patient's colour (the stand-in gives each access one), the dose's details and the result's link read with their words.
        assertEquals(0xFF, screen.findViewById<TextView>(epic.mychart.android.library.R.id.wp_covid_status_card_patient_name).currentTextColor ushr 24)
        AppRun.assertReads(screen, "Sam Reyes", "Location", "Rochester Clinic", "SARS-CoV-2 antigen", "Harbor Lab", main.getString(R.string.covid_test_details_link))
        // The vaccination row's icon and its expand toggle (a chevron, after the row's texts) draw at icon size: a 4 px dot and nothing before.
        val row = screen.findViewById<View>(epic.mychart.android.library.R.id.wp_covid_status_detail_row_primary_content)
        val (icon, toggle) = listOf(epic.mychart.android.library.R.id.wp_covid_status_detail_row_icon, epic.mychart.android.library.R.id.wp_covid_status_detail_row_toggle).map { row.findViewById<android.widget.ImageView>(it) }
        assertTrue(toggle.drawable != null && minOf(icon.height, toggle.height) >= 24 * screen.resources.displayMetrics.density && toggle.left > icon.right)
        // The banner that offers the status on the login screen says so above its Dismiss and Learn More.
        val texts = AppRun.texts(screen)
        assertTrue(texts.toString(), texts.indexOf(main.getString(epic.mychart.android.library.R.string.wp_infection_control_prelogin_onboarding_title)) in 0 until texts.indexOf("Dismiss"))
        // The banner's Dismiss (a secondary button: its words in the neutral button colour, on white) reads on white.
        val dismiss = views<TextView>(screen.findViewById(epic.mychart.android.library.R.id.wp_covid_status_enable_prelogin_dismiss_button)).single { it.text.toString() == "Dismiss" }
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(dismiss.currentTextColor, android.graphics.Color.WHITE) >= 4.5)
    }
}
