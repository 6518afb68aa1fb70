package edu.alrizo.alrizo

import android.app.Activity
import android.webkit.WebView
import com.alrizo.patient.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/**
 * The portal's features from the program's start: a data file of one user whose portal person sees
 * one patient, and the app's own way into a feature (sign-in, the health record tab, its menu item).
 */
object PortalRun {
    const val USER = "riley.chen@example.org"
    const val PASSWORD = "Maple-Quay-31"

    /** The security points of the features (the person's and its patient's). */
    private const val POINTS = """{"EnabledFeatures": ["MEDSREVIEW", "ALLERGIES", "IMMUNIZATIONS", "HEALTHISSUES", "HEALTHREMINDERS",
        "ACCOUNTINQUIRY", "PATIENTESTIMATES", "FINANCIALASSISTANCE", "PTENTDFLSH", "MANAGEEXTERNALACCOUNTS", "PROVIDERWIDGETLIST",
        "PASSWORDCHANGE", "PATIENTPREFERENCES", "HEALTHGOALS"]}"""

    /**
     * The user's record: the health record menu's items (title to path), the JSON members of the
     * patient's part of the portal's record and of the user's portal person.
     */
    fun data(menu: Map<String, String>, patient: String, person: String = ""): File {
        val items = menu.entries.mapIndexed { i, (title, path) ->
            """{"displayTitle": "$title", "path": "$path", "isAuthorized": true, "sequenceId": ${i + 1}}"""
        }
        val navigations = """{"topNavigation": [], "bottomNavigation": [{"displayTitle": "Health Record", "path": "healthRecord",
            "isAuthorized": true, "sequenceId": 4, "subNavigation": [${items.joinToString()}]}]}"""
        return StandIn.data(
            """{"users": [{"userName": "$USER", "password": "$PASSWORD", "accounts": ["P200"],
                  "identity": {"UserId": "U-200", "FirstName": "Riley", "LastName": "Chen", "FullName": "Riley Chen",
                               "Initials": "RC", "Email": "$USER", "IsValidated": true, "PatientId": "P200"}}],
                "patients": [{"Id": "P200", "Type": "Patient", "IsProxy": false, "EpicInternalPatientId": "WP-200",
                              "Name": {"FirstName": "Riley", "LastName": "Chen", "FullName": "Riley Chen"}}],
                "application": {"minimumVersion": "14.0"},
                "navigation": {"PATIENT": $navigations}, "graphql": {"navigationByChannel": {"navigations": $navigations}},
                "portal": {"U-200": {"AuthUsername": "U-200", "AccountID": "WP-200", "Name": "Riley Chen", "IsPatient": true,
                    "ShowTerms": "0", "TicketTimeout": 30, "DeviceTimeout": 30, "Available2014Features": 18,
                    "Available2015Features": 1, "Available2017Features": 2560, "Available2018Features": 8,
                    "Available2019Features": 4194307, "Available2023Features": 256, "FeatureInformation": $POINTS,
                    "PatientAccesses": [{"AccountID": "WP-200", "Name": "Riley Chen", "IsSelfProxy": true, "Status": 1,
                                         "FeatureInformation": $POINTS}]${if (person.isEmpty()) "" else ", $person"}},
                  "patients": [{"AccountID": "WP-200", $patient}]}}"""
        )
    }

    /** The portal's part of the record for the patient. */
    fun patient(): JSONObject = AppRun.server.record().`object`("portal").getJSONArray("patients").getJSONObject(0)

    /** Signs in and opens the health record menu's item; returns the portal screen it started, set up. */
    fun open(data: File, title: String): Activity {
        val main = AppRun.signIn(USER, PASSWORD, data)
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.health_record_screen
        AppRun.await("the health record menu has no $title") { AppRun.texts(main).contains(title).takeIf { it } }
        AppRun.click(main, title)
        return next(main)
    }

    /** The screen that the screen started last, set up and idle. */
    fun next(from: Activity): Activity {
        val intent = AppRun.await("${from.javaClass.simpleName} opened no screen") { shadowOf(from).nextStartedActivity }
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        AppRun.idle(3000)
        AppRun.show(screen.javaClass.simpleName, screen)
        return screen
    }

    /** The page the screen's web view loaded (the web view shows it on a device; here it is read from the server). */
    fun page(screen: Activity): String {
        val url = AppRun.await("the web view loaded no page") { webView(screen.window.decorView)?.let { shadowOf(it).lastLoadedUrl } }
        return URL(url).readText()
    }

    private fun webView(view: android.view.View): WebView? = view as? WebView
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }
}
