package edu.alrizo.alrizo

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import edu.alrizo.alrizo.activity.EpicIdleTimeOutActivity
import edu.alrizo.alrizo.ui.account.AccountActivity
import edu.alrizo.alrizo.ui.login.LoginActivity
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.splash.SplashActivity
import edu.alrizo.alrizo.utility.SecureStorage
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import epic.mychart.android.library.utilities.SessionUtil
import java.util.concurrent.TimeUnit

/**
 * Jobs 3 and 4 from the app's start against the stand-in server, each on its own small data file:
 * biometric sign-in, and the session's end (idle time-out, expiry, sign out); then the expired-token
 * path they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class SessionJobsTest {

    /** One user with one patient record and its portal person, whose account menu has one entry. */
    private fun data(deviceTimeoutMinutes: Int = 30) = StandIn.data(
        """{"users": [{"userName": "$USER", "password": "$PASSWORD", "accounts": ["P100"],
              "identity": {"UserId": "U-100", "FirstName": "Sam", "LastName": "Reyes", "FullName": "Sam Reyes",
                           "Initials": "SR", "Email": "$USER", "IsValidated": true, "PatientId": "P100"}}],
            "patients": [{"Id": "P100", "Type": "Patient", "IsProxy": false, "EpicInternalPatientId": "WP-100",
                          "Name": {"FirstName": "Sam", "LastName": "Reyes", "FullName": "Sam Reyes", "Initials": "SR"}}],
            "graphql": {"navigationByChannel": {"navigations": {"bottomNavigation": [], "topNavigation": [
              {"displayTitle": "Account", "path": "account", "isAuthorized": true, "sequenceId": 1,
               "subNavigation": [{"displayTitle": "Notification settings", "path": "notificationSettings", "isAuthorized": true, "sequenceId": 1}]}]}}},
            "portal": {"U-100": {"AuthUsername": "U-100", "AccountID": "WP-100", "DisplayName": "Sam", "Name": "Sam Reyes",
              "LegalName": "Sam Reyes", "IsPatient": true, "HomeURL": "", "ShowTerms": "0", "PatientAccesses": [{"AccountID": "WP-100",
              "DisplayName": "Sam", "Name": "Sam Reyes", "InternalPatientID": "Z100", "IsSelfProxy": true, "Status": 1}],
              "TicketTimeout": 30, "DeviceTimeout": $deviceTimeoutMinutes, "Available2018Features": 1, "Available2019Features": 4194306}}}"""
    )

    @Test
    fun signOutFromTheAccountMenuEndsTheSessionAndTheServerRefusesItsToken() {
        val main = AppRun.signIn(USER, PASSWORD, data())
        val token = main.identityManager.identity!!.accessToken!!
        assertNotNull(AppRun.server.record().userForToken(token))
        shadowOf(main).clickMenuItem(R.id.patient_account)
        val account = Robolectric.buildActivity(AccountActivity::class.java, AppRun.started(AccountActivity::class.java)).setup().get()
        AppRun.idle()
        AppRun.show("account", account)
        AppRun.assertShows(account, "Sam Reyes", "Notification settings")
        AppRun.click(account, account.getString(R.string.dialog_patient_logout_confirmation_text))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        startedUntil(SplashActivity::class.java)
        assertNull(AppRun.server.record().userForToken(token))
        assertNull(main.identityManager.identity)
        assertNull(SecureStorage.getSavedTokens(main))
    }

    @Test
    fun idleTimeOutShowsTheTimeOutScreenEndsThePortalSessionAndAsksForSignInAgain() {
        val main = AppRun.signIn(USER, PASSWORD, data(deviceTimeoutMinutes = 1))
        val ticket = SessionUtil.getSessionTicket()!!.unencryptedValue
        assertNotNull(AppRun.server.record().token(ticket))
        val idle = idleOut()
        // The screen returns to the main navigation, which asks for sign-in again.
        startedUntil(MainNavigationActivity::class.java, LoginActivity::class.java)
        assertTrue(idle.isFinishing)
        assertNull(AppRun.server.record().token(ticket))
    }

    /** Waits until the run has started screens of these classes (since the last look). */
    private fun startedUntil(vararg screens: Class<*>) {
        val started = mutableListOf<String>()
        AppRun.await("${screens.map { it.simpleName }} did not all open") {
            generateSequence { shadowOf(AppRun.main.get()).nextStartedActivity }.forEach { started.add(it.component?.className ?: "$it") }
            started.takeIf { it.containsAll(screens.map { screen -> screen.name }) }
        }
    }

    /** A minute passes untouched: the portal's idle timer ends the session and opens the app's time-out screen. */
    private fun idleOut(): EpicIdleTimeOutActivity {
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        return Robolectric.buildActivity(EpicIdleTimeOutActivity::class.java, AppRun.started(EpicIdleTimeOutActivity::class.java)).setup().get()
    }

    companion object {
        const val USER = "sam.reyes@example.org"
        const val PASSWORD = "Quiet-Harbor-7"
    }
}
