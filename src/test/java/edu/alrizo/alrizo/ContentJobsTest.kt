package edu.alrizo.alrizo

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.app.Notification
import android.content.Intent
import android.net.Uri
import java.net.URI
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.webkit.WebView
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.alrizo.patient.R
import edu.alrizo.alrizo.activity.today.TodayDefaultActivity
import edu.alrizo.alrizo.ui.account.AccountActivity
import edu.alrizo.alrizo.ui.account.notificationsettings.NotificationSettingsActivity
import edu.alrizo.alrizo.ui.alerts.AlertsActivity
import edu.alrizo.alrizo.ui.applinks.AppLinksActivity
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.gdpr.GDPRConsentModalActivity
import edu.alrizo.alrizo.service.PushNotificationService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import edu.alrizo.alrizo.ui.search.SearchActivity
import edu.alrizo.alrizo.ui.today.TodayActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Jobs 25, 26, 27, 32, 33, 34 and 35 from the start, each on its own data file: the menu item, the screen, its data, its write. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContentJobsTest {

    private fun data(content: String = "{}", more: String = "", graphql: String = "") = StandIn.data(
        """{"users":[{"userName":"sam@example.org","password":"pw","accounts":["P1"],"identity":{"Id":"i1","UserId":"U1",
        "FirstName":"Sam","LastName":"Reyes","FullName":"Sam Reyes","Initials":"SR","Email":"sam@example.org","IsValidated":true,
        "PatientId":"P1","AccountType":"Patient"}}],
        "patients":[{"Id":"P1","FormattedId":"1-234-567","Type":"Patient","IsProxy":false,"IsRegistered":true,"EpicInternalPatientId":"Z1",
        "Name":{"FirstName":"Sam","LastName":"Reyes","FullName":"Sam Reyes","Initials":"SR"}}],
        "portal":{"U1":{"AuthUsername":"U1","AccountID":"WP-1","DisplayName":"Sam","Name":"Sam Reyes","IsPatient":true,"HomeURL":"","ShowTerms":"0",
        "PatientAccesses":[{"AccountID":"WP-1","DisplayName":"Sam","Name":"Sam Reyes","InternalPatientID":"Z1","IsSelfProxy":true,"Status":1}]}},
        "graphql":{$graphql "navigationByChannel":{"navigations":{"topNavigation":[{"displayTitle":"Account","path":"account","isAuthorized":true,
        "subNavigation":[{"displayTitle":"Search","path":"search","isAuthorized":true},{"displayTitle":"Daily content","path":"today","isAuthorized":true},
        {"displayTitle":"Notification settings","path":"notificationSettings","isAuthorized":true}]}]}}},
        "content":$content $more}"""
    )

    private val walking = """{"Id":"C1","Type":"ARTICLE","Name":"Walking for heart health","Description":"Ten minutes a day",
        "Category":{"Id":"fitness","Type":"CATEGORY","Name":"Fitness"},"Elements":[{"Type":"TEXT","Value":"Start slowly."}]}"""

    /** Signs in from the start and opens the account menu's item. */
    private fun openFromAccount(data: java.io.File, item: String): Activity {
        val main = ContentScreens.start(data, "sam@example.org")
        main.onOptionsItemSelected(main.toolbar.menu.findItem(R.id.patient_account))
        val account = ContentScreens.next(main, AccountActivity::class.java)
        ContentScreens.click(account, item)
        return account
    }

    @Test
    fun alertTrayShowsThePatientsAlertsFromTheGateway() {
        val main = ContentScreens.start(data(more = ""","alertsMetadata":{"overlayAlertTitle":"Alerts"},
            "alerts":[{"patientId":"P1","message":"Your lab results are ready","alertType":"info","externalId":"a1","path":"testResults","category":"testResults"},
            {"patientId":"P9","message":"Someone else's alert","externalId":"a2"}]"""), "sam@example.org")
        main.onOptionsItemSelected(main.toolbar.menu.findItem(R.id.patient_alerts))
        val alerts = ContentScreens.next(main, AlertsActivity::class.java)
        ContentScreens.shows(alerts, "Your lab results are ready")
        assertEquals(false, ContentScreens.texts(alerts).any { it.contains("Someone else") })
    }

    @Test
    fun consentAlertOpensTheGdprModalWhoseChoiceIsPosted() {
        val main = ContentScreens.start(data(more = ""","alerts":[{"patientId":"P1","message":"Review how we use your data",
            "externalId":"a3","path":"gdprconsentmodal"}]""", graphql = """"aemGdprContent":{"dataConsentTitle":"Your data and your privacy",
            "primaryCtaLabel":"Allow analytics","secondaryCtaLabel":"Not now"},"""), "sam@example.org")
        main.onOptionsItemSelected(main.toolbar.menu.findItem(R.id.patient_alerts))
        val alerts = ContentScreens.next(main, AlertsActivity::class.java)
        ContentScreens.click(alerts, "Review how we use your data")
        val modal = ContentScreens.next(alerts, GDPRConsentModalActivity::class.java)
        ContentScreens.shows(modal, "Your data and your privacy", "Not now")
        ContentScreens.click(modal, "Allow analytics")
        assertEquals("ON", ContentScreens.server.record().user("sam@example.org").optString("analytics"))
    }

    @Test
    fun pushTokenIsRegisteredWithTheDeviceAndAMessageIsShown() {
        val data = data()
        StandIn.start(data)
        val service = Robolectric.buildService(PushNotificationService::class.java).create().get()
        // The push service (the host's part) hands the app its token, then, once signed in, a message.
        service.onNewToken("push-token-7")
        ContentScreens.start(data, "sam@example.org")
        service.onMessageReceived(RemoteMessage.Builder("app@push").addData("title", "Your results are ready").addData("body", "Open the app to see them").build())
        ContentScreens.idle()
        val shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("Your results are ready"), shown.map { it.extras.getString(Notification.EXTRA_TITLE) })
        assertEquals("push-token-7", ContentScreens.server.record().array("devices").getJSONObject(0).getString("Token"))
    }

}
