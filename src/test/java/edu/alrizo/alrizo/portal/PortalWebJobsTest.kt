package edu.alrizo.alrizo.portal

import android.app.Activity
import com.alrizo.patient.R as AppR
import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.StandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 51, 56, 57 from the start: the web features' on my way. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalWebJobsTest {

    /** One user (Sam) whose portal person sees one patient, a health record menu of the items given (title to path), and the patient's portal sections. */
    private fun data(patient: String, items: Map<String, String>) = StandIn.data(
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

    /** Signs in and taps the health record tab's menu item; returns the portal screen it opened, set up. */
    private fun fromHealthRecord(patient: String, item: String, path: String): Activity {
        val main = AppRun.signIn("sam@example.org", "pw-1", data(patient, mapOf(item to path)))
        main.findViewById<BottomNavigationView>(AppR.id.bottom_nav).selectedItemId = AppR.id.health_record_screen
        AppRun.await("the health record menu has no $item") { AppRun.texts(main).contains(item).takeIf { it } }
        AppRun.click(main, item)
        return PortalRun.next(main)
    }

    @Test
    fun onMyWayShowsItsPageWithTheSession() {
        val page = PortalRun.page(fromHealthRecord(""""appointments": []""", "Find care now", "findcarenow"))
        assertTrue(page, page.contains("<h1>OnMyWay</h1>"))
    }

    private companion object {
        const val POINTS = """{"EnabledFeatures": ["MEDSREVIEW", "TRACKMYHEALTH", "MANAGEEXTERNALACCOUNTS", "PROVIDERWIDGETLIST"]}"""
    }
}
