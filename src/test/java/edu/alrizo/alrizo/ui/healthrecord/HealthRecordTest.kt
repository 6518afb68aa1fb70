/*
 * Robolectric tests for the health record screens. Each test signs a user in with its own JSON
 * fixture, reaches a clinical list either from the health record tab or from the patient home, and
 * taps through to detail screens. The checks cover shown texts, on-screen geometry read from
 * window coordinates, text contrast on the bar, and PDFs that a Share hands on, read back as
 * bytes. The three private helpers hold the shared steps: picking the tab, checking a bar title,
 * and capturing a shared PDF. No state is shared between tests except the fixed patient fixture.
 */
package edu.alrizo.alrizo.ui.healthrecord

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alrizo.patient.R
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.Screens
import edu.alrizo.alrizo.TestData.PASSWORD
import edu.alrizo.alrizo.TestData.USER
import edu.alrizo.alrizo.TestData.data
import edu.alrizo.alrizo.TestData.item
import edu.alrizo.alrizo.TestData.navigation
import edu.alrizo.alrizo.TestData.patient
import edu.alrizo.alrizo.TestData.user
import edu.alrizo.alrizo.activity.ConditionContentActivity
import edu.alrizo.alrizo.adapter.recycler.patient.DocumentAdapter
import edu.alrizo.alrizo.activity.patient.AllergiesActivity
import edu.alrizo.alrizo.activity.patient.HealthIssuesActivity
import edu.alrizo.alrizo.activity.patient.ImmunizationsActivity
import edu.alrizo.alrizo.activity.patient.ImmunizationsInEpicActivity
import edu.alrizo.alrizo.activity.patient.LabActivity
import edu.alrizo.alrizo.activity.patient.LabOrderActivity
import edu.alrizo.alrizo.activity.patient.LabOrdersActivity
import edu.alrizo.alrizo.activity.patient.LetterActivity
import edu.alrizo.alrizo.activity.patient.LettersActivity
import edu.alrizo.alrizo.activity.patient.VitalSignActivity
import edu.alrizo.alrizo.activity.patient.VitalSignsActivity
import edu.alrizo.alrizo.model.cell.patient.DocumentCell
import edu.alrizo.library.model.cell.CellType
import edu.alrizo.alrizo.nativeModules.MobileNavigationPackage
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** The health record tab's menu from the gateway and the clinical lists it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class HealthRecordTest {

    /**
     * One patient fixture used by every `data(...)` call. Its id P4471902 matches the signed-in
     * `user(...)` and the keys under the fixtures' "clinical" and "patientHome" objects, so each
     * fragment belongs to this patient.
     */
    private val jordan = patient("P4471902", "Jordan", "Avery", 42)

    /**
     * Must run after sign-in and before any tap on a menu item, because the menu rows only appear
     * once this tab is chosen.
     */
    private fun healthRecordTab(main: MainNavigationActivity) {
        // Setting selectedItemId on a BottomNavigationView acts like a tap on that item, so the
        // tab's selection listener runs.
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.health_record_screen
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun healthRecordTabShowsTheGatewaysMenuAndOpensAnItem() {
        // Three rows for the gateway's menu. The test opens only Vital signs and Lab results; Test
        // results is only checked as shown.
        val menu = listOf(item("Vital signs", "vitalsigns"), item("Test results", "testResults"), item("Lab results", "labresults"))
        // The first value of the returned pair is not needed here. The raw strings are "key":
        // value fragments that `data` combines with the user and patient into one sign-in fixture.
        // The vitals hold two readings with different values, so the detail check below can tell
        // them apart.
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"navigation": {${navigation("PATIENT", menu, emptyList())}}""",
            """"clinical": {"P4471902": {"Vitals": [{"Id": "HR", "Name": "Heart rate", "Type": "Vital", "Values": [{"Id": "HR-1",
                "StandardDateTime": "2026-11-03T09:40:00", "DisplayValue": "72 bpm", "Value": "72", "Units": "bpm", "OutOfRangeValue": ""}]},
                {"Id": "TEMP", "Name": "Body temperature", "Type": "Vital", "Values": [{"Id": "T-1", "StandardDateTime": "2026-11-03T09:40:00",
                "DisplayValue": "98.6 F", "Value": "98.6", "Units": "F", "OutOfRangeValue": ""}]}],
              "LabOrders": [{"Id": "O-1", "Name": "Lipid panel", "ProviderName": "Dr. Priya Raman", "StandardDateTime": "2026-11-03T08:15:00",
                "Labs": [{"Id": "LDL", "Name": "LDL cholesterol", "Range": {"Low": "0", "High": "130"}, "Values": [{"Id": "LDL-1", "DisplayValue": "112 mg/dL", "Value": "112", "OutOfRangeValue": ""}]}]}]}}"""),
            USER, PASSWORD)
        // Both the menu assertions and the taps below depend on the health record tab being
        // selected first.
        healthRecordTab(main)
        // The texts shown once "Vital signs" appears must also include the second menu row.
        assertTrue(Screens.shown(main, "Vital signs").contains("Test results"))
        // The menu starts at the bar's foot, with no empty bar's height above it.
        assertTrue(Screens.top(main.findViewById(R.id.patient_compose_view)) <= main.toolbar.height + 4)
        // Counting dark pixels needs real drawing, which is why this test runs in NATIVE graphics
        // mode.
        assertTrue("the row's title is not drawn", Screens.darkPixels(main, "Vital signs") > 0)

        // Tapping the row should start the vital signs list as a new activity, which `opened` then
        // returns for further taps.
        Screens.tap(main, "Vital signs")
        val vitals = Screens.opened(main, VitalSignsActivity::class.java)
        assertBarShowsTitle(vitals, "Vital signs")
        // Heart rate has exactly one value, HR-1, so its detail screen should show "72 bpm".
        Screens.tap(vitals, "Heart rate")
        // The detail is for one vital only. If any shown text contained 98.6, body temperature's
        // reading would have leaked into heart rate's screen.
        assertTrue(Screens.shown(Screens.opened(vitals, VitalSignActivity::class.java), "72 bpm").none { "98.6" in it })
        // The tap goes to main again, since the menu lives in the main activity and not in the
        // vitals screens opened above.
        Screens.tap(main, "Lab results")
        val labs = Screens.opened(main, LabOrdersActivity::class.java)
        // The order's row carries its provider's name along with the order name.
        assertTrue(Screens.shown(labs, "Lipid panel").contains("Dr. Priya Raman"))
        Screens.tap(labs, "Lipid panel")
        val order = Screens.opened(labs, LabOrderActivity::class.java)
        // The order screen lists each lab with the value's DisplayValue.
        assertTrue(Screens.shown(order, "LDL cholesterol").contains("112 mg/dL"))
        // The range's low and high stand under the ends of its bar, and the marker on the bar where 112 of 0 to 130 is.
        val (bar, low, high, marker) = listOf(R.id.cell_patient_order_shaded_slider_image, R.id.cell_patient_order_lab_result_low,
            R.id.cell_patient_order_lab_result_high, R.id.cell_patient_order_value_indicator).map { order.findViewById<View>(it) }
        // Reads a view's x position in window coordinates, so views in different parents can be
        // compared.
        fun left(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[0]
        // The low label's left edge must meet the bar's left edge, and the high label's right edge
        // must meet the bar's right edge.
        assertEquals(listOf(left(bar), left(bar) + bar.width), listOf(left(low), left(high) + high.width))
        // The marker's centre is expected at 112/130 of the bar's width. With the range 0 to 130
        // and a 260 px bar, that is 224 px from the bar's left edge, allowed to differ by 2 px.
        assertEquals(left(bar) + bar.width * 112 / 130f, left(marker) + marker.width / 2f, 2f)
    }

    /** A lab of an order opens to its values, though the order's name is not the lab's (the server then has no order of its name). */
    @Test
    fun aLabOfALabOrderShowsItsValues() {
        // The lab here is called "LDL cholesterol" while its order is "Lipid panel", so the lab
        // screen must open without finding an order of the lab's name.
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"navigation": {${navigation("PATIENT", listOf(item("Lab results", "labresults")), emptyList())}}""",
            """"clinical": {"P4471902": {"LabOrders": [{"Id": "O-1", "Name": "Lipid panel", "ProviderName": "Dr. Priya Raman", "StandardDateTime": "2026-11-03T08:15:00",
                "Labs": [{"Id": "LDL", "Name": "LDL cholesterol", "Values": [{"Id": "LDL-1", "DisplayValue": "112 mg/dL", "Value": "112", "OutOfRangeValue": ""}]}]}]}}"""),
            USER, PASSWORD)
        healthRecordTab(main)
        Screens.tap(main, "Lab results")
        val labs = Screens.opened(main, LabOrdersActivity::class.java)
        Screens.tap(labs, "Lipid panel")
        val order = Screens.opened(labs, LabOrderActivity::class.java)
        // Tapping a lab row inside an order opens LabActivity for that lab.
        Screens.tap(order, "LDL cholesterol")
        // Passes only if the lab screen shows the value's DisplayValue, as `shown` is given text
        // to find.
        Screens.shown(Screens.opened(order, LabActivity::class.java), "112 mg/dL")
    }

    /** A lab order whose result has no values yet lists and opens like the others. */
    @Test
    fun aLabOrderWithoutValuesYetListsAndOpens() {
        // Thyroid panel's single lab has an empty Values array. It is listed first, ahead of an
        // order that has values.
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"navigation": {${navigation("PATIENT", listOf(item("Lab results", "labresults")), emptyList())}}""",
            """"clinical": {"P4471902": {"LabOrders": [{"Id": "O-2", "Name": "Thyroid panel", "ProviderName": "Dr. Priya Raman",
                "StandardDateTime": "2026-11-04T08:15:00", "Labs": [{"Id": "TSH", "Name": "TSH", "Values": []}]},
              {"Id": "O-1", "Name": "Lipid panel", "ProviderName": "Dr. Priya Raman", "StandardDateTime": "2026-11-03T08:15:00",
                "Labs": [{"Id": "LDL", "Name": "LDL cholesterol", "Values": [{"Id": "LDL-1", "DisplayValue": "112 mg/dL", "Value": "112", "OutOfRangeValue": ""}]}]}]}}"""),
            USER, PASSWORD)
        healthRecordTab(main)
        Screens.tap(main, "Lab results")
        val labs = Screens.opened(main, LabOrdersActivity::class.java)
        // Both orders must be listed, the one without values included.
        assertTrue(Screens.shown(labs, "Thyroid panel").contains("Lipid panel"))
        Screens.tap(labs, "Thyroid panel")
        // The order without values still opens, showing its name and provider.
        assertTrue(Screens.shown(Screens.opened(labs, LabOrderActivity::class.java), "Thyroid panel").contains("Dr. Priya Raman"))
    }

    /** A value far under its range puts the order's marker at the start of its track, not before it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aLowLabValuesMarkerStaysOnItsTrack() {
        // Iron's value 78 is below the range 100 to 130. As a fraction of the range that is (78 −
        // 100) / 30 ≈ −0.73, which would put the marker before the track if nothing held it in
        // place.
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"navigation": {${navigation("PATIENT", listOf(item("Lab results", "labresults")), emptyList())}}""",
            """"clinical": {"P4471902": {"LabOrders": [{"Id": "O-3", "Name": "Iron panel", "ProviderName": "Dr. Priya Raman", "StandardDateTime": "2026-11-03T08:15:00",
                "Labs": [{"Id": "FE", "Name": "Iron", "Range": {"Low": "100", "High": "130"}, "Values": [{"Id": "FE-1", "DisplayValue": "78 ug/dL", "Value": "78", "OutOfRangeValue": "LOW"}]}]}]}}"""),
            USER, PASSWORD)
        healthRecordTab(main)
        Screens.tap(main, "Lab results")
        val labs = Screens.opened(main, LabOrdersActivity::class.java)
        Screens.tap(labs, "Iron panel")
        val order = Screens.opened(labs, LabOrderActivity::class.java)
        // The value stays shown as text even though it is out of range.
        assertTrue(Screens.shown(order, "Iron").contains("78 ug/dL"))
        val marker = order.findViewById<View>(R.id.cell_patient_order_value_indicator)
        // The marker's parent view is taken as the track it moves along.
        val track = marker.parent as View
        fun left(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[0]
        // The marker's left edge must not be left of the track's left edge. The message reports
        // both x positions if it is.
        assertTrue("marker at ${left(marker)}, track from ${left(track)}", left(marker) >= left(track))
    }

    /**
     * The letters list opens from the patient home (the React Native screen "patient", its native side called as the bridge would);
     * an HTML letter shows in the screen, a PDF letter in the PDF viewer.
     */
    @Test
    fun lettersFromThePatientHomeShowTheirSenderAndReason() {
        // Two letters from the same sender. L-1 is HTML and L-2 is a PDF, and L-2 has no
        // DisplayName. The patientHome fragment gives the patient home one REGULAR section with a
        // Letters feature in MAYO mode.
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"clinical": {"P4471902": {"Letters": [{"Id": "L-1", "Description": "Follow-up after your annual exam", "Date": "2026-11-05T00:00:00",
                "From": {"Id": "PR-1", "Name": "Dr. Priya Raman", "DisplayName": "Priya Raman, MD"}, "IsRead": false,
                "DocumentKey": "D-1", "Type": "Letter", "MimeType": "text/html", "Content": "<p>See you next year.</p>"},
                {"Id": "L-2", "Description": "Your referral to cardiology", "Date": "2026-11-06T00:00:00", "From": {"Id": "PR-1", "Name": "Dr. Priya Raman"},
                "DocumentKey": "D-2", "Type": "Letter", "MimeType": "application/pdf", "Content": "Dear Jordan,\nYour referral is approved."}]}}""",
            """"patientHome": {"P4471902": {"Sections": [{"Title": "Records", "Layout": "REGULAR", "Features": [
                {"Id": "letters", "Switch": "MAYO", "Title": "Letters", "Tags": []}]}]}}"""), USER, PASSWORD)
        // Pausing the shadow choreographer holds frame callbacks until the clock moves on; the 50
        // ms delay sets the spacing between those frames.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50))
        // The container's id is also passed as the command's argument below, so the native side
        // can find this view.
        val root = FrameLayout(main).apply { id = 5757 }
        main.addContentView(root, ViewGroup.LayoutParams(-1, -1))
        // The package's first view manager is given the screen name "patient" and then command
        // "1", as the bridge would call it. onHostResume ties the React context to the main
        // activity first.
        MobileNavigationPackage().createViewManagers(ReactApplicationContext(main.application).apply { onHostResume(main) })[0].run {
            setScreenName(root, "patient")
            receiveCommand(root, "1", JavaOnlyArray.of(5757))
        }
        // takeIf turns false into null, so the lambda yields a value only once "Letters" is among
        // the main screen's texts.
        AppRun.await("the patient home shows no letters", 60) { AppRun.texts(main).contains("Letters").takeIf { it } }
        AppRun.click(main, "Letters")
        val letters = Screens.opened(main, LettersActivity::class.java)
        // The letters list shows the sender's Name together with the letter's Description.
        assertTrue(Screens.shown(letters, "Dr. Priya Raman").contains("Follow-up after your annual exam"))
        // The letter opens to its document, shown in the screen's web view.
        AppRun.click(letters, "Follow-up after your annual exam")
        // Each letter opens its own LetterActivity, started from the letters list.
        val letter = Screens.opened(letters, LetterActivity::class.java)
        // An HTML letter is loaded into a WebView through loadDataWithBaseURL. The shadow keeps
        // the last data passed that way, and its content must hold the letter's paragraph text.
        assertTrue(AppRun.await("the letter shows no document") { Screens.views(letter).filterIsInstance<WebView>().firstNotNullOfOrNull { shadowOf(it).lastLoadDataWithBaseURL?.data } }.contains("See you next year."))
        // A PDF letter opens in the device's PDF viewer, from the letter's print; Share hands on the same PDF.
        AppRun.click(letters, "Your referral to cardiology")
        // This second LetterActivity is for the PDF letter. It is found from the same list screen.
        val pdfLetter = Screens.opened(letters, LetterActivity::class.java)
        // generateSequence drains the started-for-result intents until none is left and keeps the
        // first ACTION_VIEW among them. Other intents started on the way are skipped.
        val view = Screens.until("the PDF viewer") { generateSequence { shadowOf(pdfLetter).nextStartedActivityForResult }.firstOrNull { it.intent.action == Intent.ACTION_VIEW } }.intent
        // ISO-8859-1 maps each byte to one char, so the PDF's bytes can be searched as text. The
        // second line of the letter's Content must appear as a parenthesised PDF string.
        assertTrue(String(pdfLetter.contentResolver.openInputStream(view.data!!)!!.readBytes(), Charsets.ISO_8859_1).contains("(Your referral is approved.)"))
        // Share is triggered through the options menu item rather than a view tap.
        shadowOf(pdfLetter).clickMenuItem(R.id.action_share)
        // The share is expected as a chooser intent, found in the same way as the viewer intent
        // above.
        val share = Screens.until("the share") { generateSequence { shadowOf(pdfLetter).nextStartedActivityForResult }.firstOrNull { it.intent.action == Intent.ACTION_CHOOSER } }.intent
        // The intent wrapped inside the chooser must carry the PDF MIME type.
        assertEquals("application/pdf", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
    }

    /** A letter the record gives no date is listed with the others. */
    @Test
    fun lettersListALetterWithoutADate() {
        // L-2 has "Date": null, unlike L-1, so listing it needs a letter without a date to be
        // handled.
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"clinical": {"P4471902": {"Letters": [{"Id": "L-1", "Description": "Follow-up after your annual exam", "Date": "2026-11-05T00:00:00",
                "From": {"Id": "PR-1", "Name": "Dr. Priya Raman"}, "DocumentKey": "D-1", "Type": "Letter", "MimeType": "text/html", "Content": "<p>See you.</p>"},
                {"Id": "L-2", "Description": "Your care team has changed", "Date": null, "From": {"Id": "PR-1", "Name": "Dr. Priya Raman"},
                "DocumentKey": "D-2", "Type": "Letter", "MimeType": "text/html", "Content": "<p>Welcome.</p>"}]}}""",
            """"patientHome": {"P4471902": {"Sections": [{"Title": "Records", "Layout": "REGULAR", "Features": [
                {"Id": "letters", "Switch": "MAYO", "Title": "Letters", "Tags": []}]}]}}"""), USER, PASSWORD)
        // Same patient home setup as the letters test above, with a different container id passed
        // to the command.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50))
        val root = FrameLayout(main).apply { id = 5758 }
        main.addContentView(root, ViewGroup.LayoutParams(-1, -1))
        MobileNavigationPackage().createViewManagers(ReactApplicationContext(main.application).apply { onHostResume(main) })[0].run {
            setScreenName(root, "patient")
            receiveCommand(root, "1", JavaOnlyArray.of(5758))
        }
        // Returns only once "Letters" is among the shown texts; until then the lambda yields null.
        AppRun.await("the patient home shows no letters", 60) { AppRun.texts(main).contains("Letters").takeIf { it } }
        AppRun.click(main, "Letters")
        val letters = Screens.opened(main, LettersActivity::class.java)
        // The undated letter's description appears along with the dated one's, so neither letter
        // was dropped.
        assertTrue(Screens.shown(letters, "Your care team has changed").contains("Follow-up after your annual exam"))
    }

    /** The menu's health issues: the patient's problems; a coded one's Learn more opens its condition's content. */
    @Test
    fun healthIssuesListTheProblemsAndOpenAConditionsContent() {
        // Only PR-1 has Codes. Its ICD-10-CM code I10 maps through "conditions" to content item
        // C1, while PR-2 has no code or date at all.
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"navigation": {${navigation("PATIENT", listOf(item("Health issues", "healthissues")), emptyList())}}""",
            """"clinical": {"P4471902": {"Problems": [{"Id": "PR-1", "Name": "Essential hypertension", "DateTime": "2024-05-10T00:00:00",
                "Codes": [{"Id": "I10", "Name": "Essential hypertension", "Set": "ICD-10-CM"}]}, {"Id": "PR-2", "Name": "Hay fever"}]}}""",
            """"content": {"items": [{"Id": "C1", "Type": "SYNDICATED", "Name": "High blood pressure", "Description": "Causes and care",
                "Category": {"Id": "conditions", "Type": "CATEGORY", "Name": "Conditions"}}], "conditions": {"I10": ["C1"]}}"""), USER, PASSWORD)
        healthRecordTab(main)
        Screens.tap(main, "Health issues")
        val issues = Screens.opened(main, HealthIssuesActivity::class.java)
        // The issues list shows both problems. PR-1's DateTime 2024-05-10 is shown as "Noted May
        // 10, 2024".
        assertTrue(Screens.shown(issues, "Hay fever").containsAll(listOf("Essential hypertension", "Noted May 10, 2024")))
        // The tap expects "Learn more" to be shown, which only the coded problem can lead to.
        Screens.tap(issues, "Learn more")
        // The condition screen shows C1's Name and Description.
        assertTrue(Screens.shown(Screens.opened(issues, ConditionContentActivity::class.java), "High blood pressure").contains("Causes and care"))
    }

    /**
     * One allergy with a reaction; the list must show both and title its bar.
     */
    @Test
    fun allergiesListShowsThePatientsAllergies() {
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"navigation": {${navigation("PATIENT", listOf(item("Allergies", "allergies")), emptyList())}}""",
            """"clinical": {"P4471902": {"Allergies": [{"Allergen": "Penicillin", "Reaction": "Hives"}]}}"""), USER, PASSWORD)
        healthRecordTab(main)
        Screens.tap(main, "Allergies")
        val allergies = Screens.opened(main, AllergiesActivity::class.java)
        // Some shown text must contain "Hives" as a substring, so the reaction may share a text
        // with other words.
        assertTrue(Screens.shown(allergies, "Penicillin").any { "Hives" in it })
        assertBarShowsTitle(allergies, "Allergies")
    }

    /**
     * With no "clinical" fragment the patient has no allergy data, and the list must show its
     * empty message.
     */
    @Test
    fun anEmptyAllergyListSaysSo() {
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"navigation": {${navigation("PATIENT", listOf(item("Allergies", "allergies")), emptyList())}}"""), USER, PASSWORD)
        healthRecordTab(main)
        Screens.tap(main, "Allergies")
        Screens.shown(Screens.opened(main, AllergiesActivity::class.java), "No allergies on file")
    }

    /** The immunizations open from the patient home's feature in MAYO mode, grouped; their Share hands on a PDF of them. */
    @Test
    fun immunizationsFromThePatientHomeShareAPdf() {
        // Two immunization groups. Influenza's entry has a Comment and Tetanus's entry has none.
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"clinical": {"P4471902": {"Immunizations": [{"Name": "Influenza", "Immunizations": [{"ImmunizationDate": "10/02/2026", "Age": "42", "Comment": "Left arm"}]},
                {"Name": "Tetanus", "Immunizations": [{"ImmunizationDate": "03/14/2021", "Age": "37"}]}]}}""",
            """"patientHome": {"P4471902": {"Sections": [{"Title": "Records", "Layout": "REGULAR", "Features": [
                {"Id": "immunizations", "Switch": "MAYO", "Title": "Immunizations", "Tags": []}]}]}}"""), USER, PASSWORD)
        // Opened from the patient home's Immunizations feature in MAYO mode, which leads to the
        // native list.
        val immunizations = Screens.opened(PortalRun.patientHome(main, "Immunizations"), ImmunizationsActivity::class.java)
        // Each entry's date and age are shown together as "date (age N)", and a Comment is shown
        // only where one exists.
        assertTrue(Screens.shown(immunizations, "Tetanus").containsAll(listOf("Influenza", "10/02/2026 (age 42)", "Left arm", "03/14/2021 (age 37)")))
        // In a PDF content stream the ' operator moves to the next line and shows a string, and a
        // literal parenthesis inside a string is escaped with a backslash. The groups and entries
        // therefore appear as successive lines in list order.
        assertTrue(sharedPdf(immunizations, "Tetanus").contains("""(Influenza) ' (10/02/2026 \(age 42\) Left arm) ' (Tetanus)"""))
    }

    /** The portal's immunizations (the patient home's feature in EPIC mode) keep to the portal's pages: another site's link opens outside the app, and the page reads no files. */
    @Test
    fun portalImmunizationsOpenAnotherSitesLinkOutsideTheApp() {
        // The portal fixture's JSON is read back, given a patientHome for P200 with the
        // immunizations feature in EPIC mode, and written again.
        val data = PortalRun.data(""""immunizations": []""").apply { writeText(org.json.JSONObject(readText()).put("patientHome", org.json.JSONObject(
            """{"P200": {"Sections": [{"Title": "Records", "Layout": "REGULAR", "Features": [{"Id": "immunizations", "Switch": "EPIC", "Title": "Immunizations", "Tags": []}]}]}}""")).toString()) }
        // This test signs in with the portal's own user and data rather than the shared fixture
        // above.
        val immunizations = Screens.opened(PortalRun.patientHome(AppRun.signIn(PortalRun.USER, PortalRun.PASSWORD, data), "Immunizations"), ImmunizationsInEpicActivity::class.java)
        // Waits for a WebView that has loaded a URL, so `page` below is the portal's first page.
        val web = Screens.until("the portal's page") { Screens.views(immunizations).filterIsInstance<WebView>().firstOrNull { shadowOf(it).lastLoadedUrl != null } }
        val page = shadowOf(web).lastLoadedUrl
        // A link to a site outside the portal is tapped inside the web view.
        PortalRun.tap(immunizations, "https://vaccines.elsewhere.example/schedule")
        // The web view must still be on the portal's page after the tap.
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        // The outside link must instead start an activity whose data is that URL.
        assertEquals("https://vaccines.elsewhere.example/schedule", shadowOf(immunizations).nextStartedActivity?.dataString)
        // File access is checked as turned off on the page's WebSettings.
        assertFalse(web.settings.allowFileAccess)
    }

    /** The allergies' and the lab orders' Share hands on a PDF of the list. */
    @Test
    fun allergiesAndLabOrdersShareAPdfOfTheList() {
        // Both lists come from the same menu. Allergies has two entries, so the PDF's line order
        // can be checked.
        val (_, main) = Screens.startSignedIn(data(user("P4471902"), listOf(jordan),
            """"navigation": {${navigation("PATIENT", listOf(item("Allergies", "allergies"), item("Lab results", "labresults")), emptyList())}}""",
            """"clinical": {"P4471902": {"Allergies": [{"Allergen": "Penicillin", "Reaction": "Hives"}, {"Allergen": "Peanuts", "Reaction": "Swelling"}],
              "LabOrders": [{"Id": "O-1", "Name": "Lipid panel", "ProviderName": "Dr. Priya Raman", "StandardDateTime": "2026-11-03T08:15:00",
                "Labs": [{"Id": "LDL", "Name": "LDL cholesterol", "Values": [{"Id": "LDL-1", "DisplayValue": "112 mg/dL", "Value": "112", "OutOfRangeValue": ""}]}]}]}}"""),
            USER, PASSWORD)
        healthRecordTab(main)
        Screens.tap(main, "Allergies")
        // The allergies PDF writes each allergy as "Allergen: Reaction" on its own line, in
        // fixture order.
        assertTrue(sharedPdf(Screens.opened(main, AllergiesActivity::class.java), "Penicillin").contains("(Penicillin: Hives) ' (Peanuts: Swelling)"))
        Screens.tap(main, "Lab results")
        // The lab orders PDF lists the lab's name with its DisplayValue.
        assertTrue(sharedPdf(Screens.opened(main, LabOrdersActivity::class.java), "Lipid panel").contains("(LDL cholesterol: 112 mg/dL)"))
    }

    /** A document's list whose data is loaded and found (its view made again) lays out its row. */
    @Test
    fun aDocumentsListWithItsDataFoundLaysOutItsRow() {
        // No activity or sign-in is involved here; the adapter is tried on a bare RecyclerView.
        val context = RuntimeEnvironment.getApplication()
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        // The adapter is given a single LOADING cell. The two boolean arguments are passed as the
        // test needs them.
        list.adapter = DocumentAdapter(context, listOf(DocumentCell(CellType.LOADING)), true, true)
        // Measuring and laying out at a fixed 400 by 400 px gives the list room for its row
        // without an activity window.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 400)
        // Exactly one child means the lone cell's row was created and laid out.
        assertEquals(1, list.childCount)
    }

    /** The list's bar shows its title, in words that read on the bar's blue. */
    private fun assertBarShowsTitle(screen: Activity, title: String) {
        // Finds a visible TextView whose whole text equals the title, waiting until one exists.
        val shown = Screens.until("the title $title in the bar") { Screens.views(screen).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == title } }
        // ColorUtils.calculateContrast gives a ratio from 1 to 21 between the text colour and
        // colorPrimary. The title must reach at least 4.5.
        assertTrue("$title: contrast on the bar", ColorUtils.calculateContrast(shown.currentTextColor, screen.getColor(R.color.colorPrimary)) >= 4.5)
    }

    /** Taps Share once the screen shows the text, and reads the PDF that the share hands on. */
    private fun sharedPdf(screen: Activity, text: String): String {
        // Waits for the text first, so Share is tapped only after the list has loaded.
        Screens.shown(screen, text)
        Screens.tap(screen, "Share")
        // The share arrives as a chooser started for result; the intent it wraps is returned once
        // one appears.
        val share = Screens.until("the share") { shadowOf(screen).nextStartedActivityForResult?.intent?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) }
        // The wrapped intent's EXTRA_STREAM holds the PDF's Uri. Decoding as ISO-8859-1 keeps one
        // char per byte, so callers can search the PDF's strings directly.
        return String(screen.contentResolver.openInputStream(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)!!.readBytes(), Charsets.ISO_8859_1)
    }
}
