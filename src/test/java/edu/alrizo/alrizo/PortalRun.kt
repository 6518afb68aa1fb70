package edu.alrizo.alrizo

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.alrizo.patient.R
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReactApplicationContext
import edu.alrizo.alrizo.nativeModules.MobileNavigationPackage
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration
import java.net.URL

/**
 * The portal's features from the program's start: a data file of one user whose portal person sees
 * one patient, and the app's own ways into a feature (sign-in, then the health record tab's menu item or the
 * patient home's feature or link).
 */
object PortalRun {
    const val USER = "riley.chen@example.org"
    const val PASSWORD = "Maple-Quay-31"

    /** The security points of the features (the person's and its patient's). */
    private const val POINTS = """{"EnabledFeatures": ["MEDSREVIEW", "ALLERGIES", "IMMUNIZATIONS", "HEALTHISSUES", "HEALTHREMINDERS",
        "ACCOUNTINQUIRY", "PATIENTESTIMATES", "FINANCIALASSISTANCE", "PTENTDFLSH", "MANAGEEXTERNALACCOUNTS", "PROVIDERWIDGETLIST",
        "PASSWORDCHANGE", "PATIENTPREFERENCES", "HEALTHGOALS"]}"""

    /** The health record menu's items (title to path): the portal features. */
    private val MENU = mapOf("Medications" to "medications", "Billing" to "billing", "Health summary" to "healthSummary",
        "Health reminders" to "healthReminders", "Track My Health" to "trackMyHealth", "Link my accounts" to "linkMyAccounts",
        "Account settings" to "accountSettings", "Care team" to "careTeam", "Immunizations" to "immunizations")

    /** The user's record: the JSON members of the patient's part of the portal's record and of the user's portal person. */
    fun data(patient: String, person: String = ""): File {
        val items = MENU.entries.mapIndexed { i, (title, path) ->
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
                    "Available2015Features": 1, "Available2016Features": 2, "Available2017Features": 2624, "Available2018Features": 8,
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

    /**
     * Shows the signed-in patient home as the React Native screen "patient" does (its native side called as the bridge
     * would: the JavaScript engine isn't rebuilt) and taps its feature or custom link of that title.
     */
    fun patientHome(main: MainNavigationActivity, link: String): MainNavigationActivity {
        showPatientHome(main, link)
        AppRun.click(main, link)
        return main
    }

    /** Shows the signed-in patient home as the React Native screen "patient" does, once it shows the text. */
    fun showPatientHome(main: MainNavigationActivity, text: String) {
        val context = ReactApplicationContext(main.application)
        context.onHostResume(main)
        val navigation = MobileNavigationPackage().createViewManagers(context)[0]
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50))
        val root = FrameLayout(main).apply { id = 5757 }
        main.addContentView(root, ViewGroup.LayoutParams(-1, -1))
        navigation.setScreenName(root, "patient")
        navigation.receiveCommand(root, "1", JavaOnlyArray.of(5757))
        AppRun.await("the patient home shows no $text", 60) { AppRun.texts(main).contains(text).takeIf { it } }
    }

    /** The screen that the screen started last, set up and idle. */
    fun next(from: Activity): Activity {
        val intent = AppRun.await("${from.javaClass.simpleName} opened no screen") { shadowOf(from).nextStartedActivity }
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        AppRun.idle(3000)
        println("== Screen ${screen.javaClass.simpleName}: ${AppRun.texts(screen)}")
        return screen
    }

    /** The page the screen's web view shows (with the test's HostWebView engine). */
    fun page(screen: Activity): String = AppRun.await("the web view shows no page") {
        webView(screen.window.decorView)?.let { Shadow.extract<HostWebView>(it).page.takeIf { page -> page.isNotEmpty() } }
    }

    /** The address of the page the screen's web view shows. */
    fun address(screen: Activity): String = shadowOf(webView(screen.window.decorView)!!).lastLoadedUrl

    /** Sends the page's form (its action, the fields filled in) as the web view does; returns the page that answers. */
    fun submit(screen: Activity, action: String, fields: String): String {
        val webView = webView(screen.window.decorView)!!
        Shadow.extract<HostWebView>(webView).postUrl(URL(URL(address(screen)), action.replace("&amp;", "&")).toString(), fields.toByteArray())
        AppRun.idle()
        return page(screen)
    }

    /** Taps a link of the screen's page: its web view's client takes the address (a native screen) or the web view loads it. */
    fun tap(screen: Activity, href: String) {
        val webView = webView(screen.window.decorView)!!
        val url = href.replace("&amp;", "&").let { if (it.contains("://")) it else URL(URL(address(screen)), it).toString() }
        if (!shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)) webView.loadUrl(url)
        AppRun.idle()
    }

    private fun webView(view: android.view.View): WebView? = view as? WebView
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }
}
