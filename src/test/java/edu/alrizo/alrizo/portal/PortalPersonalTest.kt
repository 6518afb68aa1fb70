package edu.alrizo.alrizo.portal

import android.app.Activity
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.alrizo.patient.R as AppR
import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.Screens
import edu.alrizo.alrizo.StandIn
import edu.alrizo.alrizo.utility.EpicLibrary
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity
import epic.mychart.android.library.personalize.LegacyPersonalizeFragment
import epic.mychart.android.library.utilities.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import epic.mychart.android.library.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Medications and refills, personalise, campaigns, the web features. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalPersonalTest {

    /** One user (Sam) whose portal person sees one patient, a health record menu of the items given (title to path), and the patient's portal sections. */
    private fun data(patient: String, items: Map<String, String> = emptyMap()) = StandIn.data(
        """{"users": [{"userName": "sam@example.org", "password": "pw-1", "accounts": ["P1"], "identity": {"Id": "i1",
              "UserId": "U1", "FirstName": "Sam", "LastName": "Reyes", "FullName": "Sam Reyes", "Initials": "SR",
              "Email": "sam@example.org", "IsValidated": true, "PatientId": "P1", "AccountType": "Patient"}}],
            "patients": [{"Id": "P1", "Type": "Patient", "IsProxy": false, "IsRegistered": true, "EpicInternalPatientId": "WP-1",
              "Name": {"FirstName": "Sam", "LastName": "Reyes", "FullName": "Sam Reyes", "Initials": "SR"}}],
            "application": {"minimumVersion": "14.0"},
            "portal": {"U1": {"AuthUsername": "U1", "AccountID": "WP-1", "Name": "Sam Reyes", "IsPatient": true,
              "ShowTerms": "0", "TicketTimeout": 30, "DeviceTimeout": 30, "Available2014Features": 18, "Available2015Features": 1,
              "Available2016Features": 2, "Available2017Features": 223808, "Available2018Features": 676200, "Available2019Features": 4194315,
              "Available2020Features": 8, "Available2023Features": 256, "FeatureInformation": $POINTS,
              "PatientAccesses": [{"AccountID": "WP-1", "DisplayName": "Sam", "Name": "Sam Reyes", "IsSelfProxy": true, "Status": 1, "FeatureInformation": $POINTS}]},
              "patients": [{"AccountID": "WP-1", $patient}]},
            ${menu(items).let { """"graphql": {"navigationByChannel": {"navigations": $it}}, "navigation": {"PATIENT": $it}""" }}}"""
    )

    private fun menu(items: Map<String, String>) = """{"topNavigation": [], "bottomNavigation": [{"displayTitle": "Health record", "path": "healthRecord",
        "isAuthorized": true, "sequenceId": 4, "subNavigation": [${items.entries.joinToString { """{"displayTitle": "${it.key}", "path": "${it.value}", "isAuthorized": true}""" }}]}]}"""

    private fun signIn(patient: String, items: Map<String, String> = emptyMap()) = AppRun.signIn("sam@example.org", "pw-1", data(patient, items))

    /** Taps the health record tab's menu item; returns the portal screen it opened, set up. */
    private fun fromHealthRecord(item: String): Activity {
        val main = AppRun.main.get()
        main.findViewById<BottomNavigationView>(AppR.id.bottom_nav).selectedItemId = AppR.id.health_record_screen
        AppRun.await("the health record menu has no $item") { AppRun.texts(main).contains(item).takeIf { it } }
        AppRun.click(main, item)
        return PortalRun.next(main)
    }


    /** The top of the screen's view of that id, in the window. */
    private fun top(screen: Activity, id: Int) = edu.alrizo.alrizo.Screens.top(screen.findViewById<View>(id))

    @Test
    fun medicationsListAndARefillRequestKeptInTheRecord() {
        signIn("""
            "medications": [{"ID": "M-1", "Name": "Lisinopril 10 mg tablet", "DosageInfo": "Take 1 tablet daily", "CanRefill": true,
                             "RefillsRemaining": "2", "LastUpdateInstant": "2026-11-20T10:15:00Z"},
                            {"ID": "M-2", "Name": "Atorvastatin 20 mg tablet", "CanRefill": false}],
            "pharmacies": [{"ID": "PH-1", "Name": "Quay Street Pharmacy", "PhoneNumber": "507-555-0110", "DeliveryMethods": {"DeliveryMethod": [{"Type": "1"}]}},
                           {"ID": "PH-2", "Name": "Mill Lane Pharmacy", "PhoneNumber": "507-555-0111", "DeliveryMethods": {"DeliveryMethod": [{"Type": "1"}]}}]""",
            mapOf("Medications" to "medications"))
        val list = fromHealthRecord("Medications")
        AppRun.assertShows(list, "Lisinopril 10 mg tablet", "Take 1 tablet daily", "2 refills remaining", "Atorvastatin 20 mg tablet")
        // No blank banners above the list: it starts at the top of its page.
        assertEquals(0, list.findViewById<View>(R.id.Medications_MedicationHeadersList).top)
        // A row reads its medication's name first and Request refill after it.
        assertTrue(top(list, R.id.wp_medicationitem_mednametext) < top(list, R.id.wp_medicationitem_button))
        list.findViewById<View>(R.id.wp_medicationitem_button).performClick()
        val refills = PortalRun.next(list)
        // The refill list starts below the bar.
        assertTrue("the refill list is under the bar", top(refills, R.id.medicationrefilllist_list) >= (refills as AppCompatActivity).supportActionBar!!.height)
        // The list's one check box is its medication's row's (none stands alone under Next).
        assertEquals(1, Screens.views(refills).count { it is android.widget.CheckBox && it.isShown })
        // The ticked box takes the palette's link colour (Material's teal, 1.8:1, did not show on white).
        val box = Screens.views(refills).first { it is android.widget.CheckBox && it.isChecked } as android.widget.CheckBox
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(androidx.core.widget.CompoundButtonCompat.getButtonTintList(box)!!.getColorForState(box.drawableState, 0), android.graphics.Color.WHITE) >= 3.0)
        val refill = PortalRun.next(refills)
        AppRun.assertShows(refill, "Lisinopril 10 mg tablet", "Request refill")
        // The medication's name stands above its details, not beside them in a row that runs off the screen.
        assertTrue(top(refill, R.id.medname) < top(refill, R.id.medcommonname))
        // The screen reads its heading, the medications, the pharmacy, then Request refill.
        val order = listOf(R.id.medicationrefill_medsheader, R.id.medname, R.id.medicationrefill_pharmacyName, R.id.medicationrefill_requestButton)
        assertEquals(order.map { top(refill, it) }.sorted(), order.map { top(refill, it) })
        // Until a pharmacy is picked its row says to select one, and the comment box says what it is for.
        AppRun.assertReads(refill, refill.getString(R.string.wp_medicationrefill_pharmacyselect), refill.getString(R.string.wp_medicationrefill_select))
        assertTrue(!refill.findViewById<EditText>(R.id.medicationrefill_comments).hint.isNullOrEmpty())
        // Two pharmacies: the pharmacy row opens the list to pick one.
        AppRun.click(refill, refill.getString(R.string.wp_medicationrefill_pharmacyselect))
        val pharmacies = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.medicationpharmacylist_list)
        AppRun.assertShows(refill, "Quay Street Pharmacy", "Mill Lane Pharmacy")
        pharmacies.performItemClick(pharmacies.getChildAt(1), 1, pharmacies.getItemIdAtPosition(1))
        AppRun.idle()
        AppRun.assertShows(refill, "Mill Lane Pharmacy")
        refill.findViewById<View>(R.id.medicationrefill_requestButton).performClick()
        val request = AppRun.await("no refill request was kept") { PortalRun.patient().optJSONArray("refillRequests")?.optJSONObject(0) }
        assertEquals("M-1", request.getJSONArray("orders").getString(0))
        assertEquals("PH-2", request.getString("pharmacyId"))
        assertTrue(PortalRun.patient().getJSONArray("medications").getJSONObject(0).getBoolean("HasPendingRefill"))
        // Reopened, the list shows the request just sent as awaiting approval.
        AppRun.assertShows(fromHealthRecord("Medications"), list.getString(R.string.wp_medicationrefill_refillInfoTextWaitForApproval))
    }

    @Test
    fun personaliseKeepsTheNicknameAndColourChosen() {
        val main = signIn("\"medications\": []")
        EpicLibrary.launchPatientPreferences(main.currentPatient!!, main, object : EpicLibrary.EpicFunctionalityListener {
            override fun onFailure() = throw AssertionError("the portal refused the feature")
        })
        val screen = PortalRun.next(main)
        // The person's colour (the stand-in's first for the first access) is the first square's, which is marked.
        assertEquals("1", Screens.views(screen).filterIsInstance<ImageButton>().single { it.isSelected }.tag)
        Screens.views(screen).filterIsInstance<EditText>().single { it.text.toString() == "Sam" }.setText("Sammy")
        Screens.views(screen).filterIsInstance<ImageButton>().single { it.tag == "4" }.performClick()
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(screen).optionsMenu.findItem(R.id.wp_menu_personalize_save))
        AppRun.idle()
        val access = AppRun.server.record().`object`("portal").getJSONObject("U1").getJSONArray("PatientAccesses").getJSONObject(0)
        assertEquals("Sammy", access.getString("DisplayName"))
        assertEquals(4, access.getInt("ColorIndex"))
    }

    @Test
    fun personaliseWithANewPhotoEndsTheSaveAndSaysItFailed() {
        val main = signIn("\"medications\": []")
        val screen = org.robolectric.Robolectric.buildActivity(LegacyPersonalizeActivity::class.java, LegacyPersonalizeActivity.createIntent(main)).setup().get()
        AppRun.idle()
        // The patient's add-photo button picks the patient, and the cropped photo comes back for them.
        screen.findViewById<View>(R.id.wp_fragment_personalize_item_btnadd).performClick()
        AppRun.idle()
        val photo = java.io.File(screen.cacheDir, "photo.png")
        photo.outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        AppPreferences.putString("croppedusericonlocation", android.net.Uri.fromFile(photo).toString())
        screen.supportFragmentManager.fragments.filterIsInstance<LegacyPersonalizeFragment>().single().onActivityResult(3, Activity.RESULT_OK, null)
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(screen).optionsMenu.findItem(R.id.wp_menu_personalize_save))
        AppRun.idle()
        // No upload is made for the photo: the save's progress ends and the screen says the save failed.
        assertTrue(screen.supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>().none { it.dialog?.isShowing == true && it.tag?.endsWith("_progressFragment") == true })
        AppRun.assertShows(screen, screen.getString(R.string.wp_personalize_error_failed_save))
    }

    @Test
    fun webFeaturesOpenTheirPagesWithTheSession() {
        signIn(""""letters": [{"subject": "Your lab results are normal", "text": "All in range."}]""",
            mapOf("Letters" to "letters", "Family access" to "caregiverAccess", "Check your symptoms" to "symptomChecker"))
        val letters = fromHealthRecord("Letters")
        assertTrue(PortalRun.page(letters).contains("Your lab results are normal"))
        for ((item, mode) in listOf("Family access" to "familyaccess", "Check your symptoms" to "symptomchecker")) {
            assertTrue(PortalRun.page(fromHealthRecord(item)).contains("<h1>$mode</h1><p>WP-1</p>"))
        }
    }

    private companion object {
        const val POINTS = """{"EnabledFeatures": ["MEDSREVIEW", "MEDSREFILL", "PERSONALIZE", "LETTERS", "SELFTRIAGE", "SENDPROXYINVITE", "MYDOCUMENTS"]}"""
    }
}
