/*
 * Tests two web-backed portal features and the health links screen, each reached from sign-in or
 * from a directly built activity. data() builds one user's whole seed: the account, the patient, a
 * portal session with feature flags, and a health record menu. The session's FeatureInformation
 * defaults to POINTS. menu() builds the menu from title-to-path pairs, and data() places it under
 * both the graphql and the navigation keys. tapHealthRecord() signs in with that seed, switches
 * the bottom navigation to the health record tab, waits for the item and taps it. The family
 * access test runs with no signed-in user, and the health links test reads external accounts back
 * from the patient record.
 */
package edu.alrizo.alrizo.portal

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity
import epic.mychart.android.library.general.ProxyUser
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import com.alrizo.patient.R as AppR
import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.Screens
import edu.alrizo.alrizo.StandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** From the start: Health Links (the external accounts from Track My Health's manage connections) and the web features' on my way. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalWebFeaturesTest {

    /** One user (Sam) whose portal person sees one patient, a health record menu of the items given (title to path), and the patient's portal sections. */
    private fun data(patient: String, items: Map<String, String>, points: String = POINTS) = StandIn.data(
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
              "patients": [{"AccountID": "WP-1", $patient}]},
            ${menu(items).let { """"graphql": {"navigationByChannel": {"navigations": $it}}, "navigation": {"PATIENT": $it}""" }}}"""
    )

    /**
     * Makes the items the sub-navigation of one authorized health record entry. joinToString's
     * default comma separator keeps the array valid JSON for any count, and an empty map gives an
     * empty array. Titles and paths go in unescaped, so they must hold no quotes.
     */
    private fun menu(items: Map<String, String>) = """{"topNavigation": [], "bottomNavigation": [{"displayTitle": "Health record", "path": "healthRecord",
        "isAuthorized": true, "sequenceId": 4, "subNavigation": [${items.entries.joinToString { """{"displayTitle": "${it.key}", "path": "${it.value}", "isAuthorized": true}""" }}]}]}"""

    /** Signs in and taps the health record tab's menu item; returns the main navigation. */
    private fun tapHealthRecord(patient: String, item: String, path: String, points: String = POINTS): Activity {
        // The points argument replaces both FeatureInformation objects in the seed: the user's and
        // its patient access's.
        val main = AppRun.signIn("sam@example.org", "pw-1", data(patient, mapOf(item to path), points))
        // Selecting the tab by id is what asks for the health record menu.
        main.findViewById<BottomNavigationView>(AppR.id.bottom_nav).selectedItemId = AppR.id.health_record_screen
        // The menu arrives after sign-in: await polls until the screen's texts include the item,
        // since takeIf gives null while they don't.
        AppRun.await("the health record menu has no $item") { AppRun.texts(main).contains(item).takeIf { it } }
        AppRun.click(main, item)
        // Returns the main navigation, not the screen the item opened; callers reach that through
        // PortalRun.next.
        return main
    }


    @Test
    fun onMyWayShowsItsPageWithTheSession() {
        // The findcarenow path opens the web page; page() gives its HTML, which the assertion
        // prints as its message on failure.
        val page = PortalRun.page(PortalRun.next(tapHealthRecord(""""appointments": []""", "Find care now", "findcarenow")))
        assertTrue(page, page.contains("<h1>OnMyWay</h1>"))
    }

    @Test
    fun onMyWayIsRefusedToAPatientDeniedIt() {
        // Passing FeatureInformation that holds only DENYONMYWAY drops the default features and
        // denies this page.
        val main = tapHealthRecord(""""appointments": []""", "Find care now", "findcarenow", """{"EnabledFeatures": ["DENYONMYWAY"]}""")
        val refusal = main.getString(AppR.string.fragment_native_my_chart_new_access_denied_dialog_message)
        // The refusal is the app's access-denied message, awaited until it shows on the main
        // screen.
        AppRun.await("no refusal shows") { AppRun.texts(main).contains(refusal).takeIf { it } }
        // generateSequence drains every started activity until the first null, and none of them
        // may be a ComponentActivity.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.component?.className == ComponentActivity::class.java.name })
    }

    @Test
    fun familyAccessShareWithoutANicknameSharesTheInvite() {
        // Clearing the current user means launchShareSheet has no patient context to take a
        // nickname from.
        ProxyUser.setCurrentUser(null) // no one signed in: no patient context, so no nickname
        // get() runs no lifecycle calls; only the share method is exercised.
        val screen = Robolectric.buildActivity(WebFamilyAccessActivity::class.java).get()
        screen.launchShareSheet("https://127.0.0.1/MyChart/invite?code=F-1")
        // The started intent is a chooser, and the actual share intent travels inside it under
        // EXTRA_INTENT.
        val share = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // With no nickname, the shared text is the invite link exactly as passed.
        assertEquals("https://127.0.0.1/MyChart/invite?code=F-1", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun healthLinksListTheDataDevicesAndDisconnectingAndConnectingChangeTheRecord() {
        // The flowsheet has no readings, and one external account under key "4" holds SOURCE with
        // its single linked device.
        val data = PortalRun.data("""
            "flowsheets": [{"EpisodeID": "EP-1", "Name": "Weight log", "EntryType": 1, "EntryMode": 1, "Status": 1,
              "Rows": {"FlowsheetRow": [{"ID": "R-W", "Name": "Weight", "Unit": "lb", "DataType": 2, "ValueType": 1, "Decimals": 0}]},
              "RowGroups": {"FlowsheetRowGroup": [{"ID": "G-1", "Name": "Weight", "RowIDs": {"string": ["R-W"]}}]}, "readings": []}],
            "externalAccounts": {"4": $SOURCE}""")
        val flowsheet = PortalRun.open(data, "Track My Health")
        // The flowsheet's detail holds the manage connections button (the list's own is unused with one flowsheet).
        Screens.views(flowsheet).single { it.id == R.id.wp_manage_connections && it.hasOnClickListeners() }.performClick()
        // Health links opens as the next activity after manage connections.
        val links = PortalRun.next(flowsheet)
        // The seeded device's name is what the list shows.
        AppRun.assertShows(links, "Pixel Watch")
        AppRun.click(links, "Pixel Watch")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Tapping the device asks for confirmation; the positive button disconnects it, and idle()
        // lets the change land.
        AppRun.idle()
        // A lambda, so each call rereads the record after the latest change.
        val devices = { PortalRun.patient().getJSONObject("externalAccounts").getJSONObject("4").getJSONArray("Devices") }
        // The only device is gone after disconnecting.
        assertEquals(0, devices().length())
        // Connecting this phone again: the account is linked from elsewhere, so the screen asks to link it anew.
        Screens.views(links).filterIsInstance<SwitchCompat>().single().performClick()
        // Clicking the single switch opens a dialog; idle() lets it show before it is confirmed.
        AppRun.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        assertEquals(1, devices().length())
        // The device now listed has a new ID, not the disconnected one's.
        assertTrue(devices().getJSONObject(0).getString("ID") != "DEV-9")
    }

    private companion object {
        /**
         * One allowed row in lb, the account linked for the patient, and one device with its link
         * instant.
         */
        const val SOURCE = """{"AllowedRows": [{"Type": "32001", "Unit": "lb"}], "IsPatientLinked": true,
            "Devices": [{"ID": "DEV-9", "Name": "Pixel Watch", "Platform": "4", "LinkedInstantUTC": "2026-11-02T09:00:00Z"}]}"""
        /**
         * The default features, including Track My Health and managing external accounts; a test
         * passing its own points replaces this whole list.
         */
        const val POINTS = """{"EnabledFeatures": ["MEDSREVIEW", "TRACKMYHEALTH", "MANAGEEXTERNALACCOUNTS", "PROVIDERWIDGETLIST"]}"""
    }
}
