package edu.alrizo.alrizo

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.Context
import androidx.biometric.BiometricManager
import androidx.appcompat.app.AlertDialog
import edu.alrizo.alrizo.activity.EpicIdleTimeOutActivity
import edu.alrizo.alrizo.ui.account.AccountActivity
import edu.alrizo.alrizo.ui.login.LoginActivity
import edu.alrizo.alrizo.ui.login.prelogin.PreLoginActivity
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.ui.logout.LogoutBlockingActivity
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.SecureStorage
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import epic.mychart.android.library.general.ProxyUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * From the app's start against the stand-in server, each on its own small data file:
 * biometric sign-in, and the session's end (idle time-out, expiry, sign out); then the expired-token
 * path they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /** One user with one patient record and its portal person, whose account menu has one entry. */
    private fun data(deviceTimeoutMinutes: Int = 30, tokenSeconds: Int = 3600) = StandIn.data(
        """{"tokenLifetimeSeconds": $tokenSeconds, "users": [{"userName": "$USER", "password": "$PASSWORD", "accounts": ["P100"],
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
        // The portal library's logout covers the app while it ends its own session, then returns to the main navigation.
        startedUntil(LogoutBlockingActivity::class.java, MainNavigationActivity::class.java)
        assertNull(AppRun.server.record().userForToken(token))
        assertNull(main.identityManager.identity)
        assertNull(SecureStorage.getSavedTokens(main))
    }

    @Test
    fun idleTimeOutShowsTheTimeOutScreenSignsOutOfThePortalAndAsksForSignInAgain() {
        AppRun.signIn(USER, PASSWORD, data(deviceTimeoutMinutes = 1))
        assertTrue(EpicLibrary.isLoggedIn())
        val idle = idleOut()
        // Back on the main navigation, it asks for sign-in again.
        startedUntil(LoginActivity::class.java)
        assertTrue(idle.isFinishing)
        assertFalse(EpicLibrary.isLoggedIn())
    }

    /** Five minutes into a session the portal's session timer keeps it alive: the server renews the portal ticket. */
    @Test
    fun theSessionTimerKeepsThePortalTicketAlive() {
        AppRun.signIn(USER, PASSWORD, data())
        val credentials = ProxyUser.getCurrentUserOrNull()!!.getToken(TokenType.MyChartLegacyTicket)
        val ticket = credentials.split(":").first { AppRun.server.record().token(it)?.kind == "portal" }
        val before = AppRun.server.record().token(ticket)!!.expiresAt
        ShadowLooper.idleMainLooper(301, TimeUnit.SECONDS)
        AppRun.await("the portal ticket was not renewed") { AppRun.server.record().token(ticket)?.expiresAt?.takeIf { it > before } }
        assertTrue(EpicLibrary.isLoggedIn())
    }

    /** Waits until the run has started screens of these classes (since the last look). */
    private fun startedUntil(vararg screens: Class<*>): List<Intent> {
        val started = mutableListOf<Intent>()
        return AppRun.await("${screens.map { it.simpleName }} did not all open") {
            generateSequence { shadowOf(AppRun.main.get()).nextStartedActivity }.forEach { started.add(it) }
            started.takeIf { screens.all { screen -> started.any { it.component?.className == screen.name } } }
        }
    }

    @Test
    fun afterASignInWithBiometricsAllowedTheNextSignInIsThroughTheBiometricPrompt() {
        val main = AppRun.signIn(USER, PASSWORD, data(deviceTimeoutMinutes = 1))
        allowBiometrics()
        val first = main.identityManager.identity!!.accessToken
        assertEquals(first, SecureStorage.getSavedTokens(main)!!.accessToken)
        idleOut()
        // No sign-in page may be used now (the sign-in client would take it as the user's cancel).
        StandIn.signInAs(null, null)
        val request = startedUntil(LoginActivity::class.java).last { it.component?.className == LoginActivity::class.java.name }
        val login = Robolectric.buildActivity(LoginActivity::class.java, request).setup().get()
        val prompt = AppRun.await("no biometric prompt showed") { ShadowBiometricPrompt.getCurrentPrompt() }
        assertEquals(login.getString(R.string.dialog_fingerprint_title_text), prompt.title)
        // Beneath the prompt, the screen shows the sign-in controls.
        AppRun.assertShows(login, "Cancel", "Sign in", "Not you? Switch accounts", "Trouble signing in?")
        // The name, then the e-mail, then Sign in before Cancel.
        AppRun.assertReads(login, "Sam Reyes", USER, "Sign in", "Cancel")
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        AppRun.await("the biometric sign-in did not finish") { login.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val next = main.identityManager.identity!!.accessToken
        assertNotEquals(first, next)
        assertEquals(next, SecureStorage.getSavedTokens(main)!!.accessToken)
        assertEquals(USER, AppRun.server.record().userForToken(next)!!.getString("userName"))
    }

    @Test
    fun anExpiredTokenIsNotRenewedSoSignInStartsOverAtThePreSignInScreen() {
        val main = AppRun.signIn(USER, PASSWORD, data(tokenSeconds = 20))
        allowBiometrics()
        // The server's tokens run out.
        Thread.sleep(AppRun.server.record().token(main.identityManager.identity!!.accessToken)!!.expiresAt - System.currentTimeMillis() + 500)
        // Back on the main navigation, the home tab finds the session run out and asks for sign-in.
        AppRun.main.pause().resume()
        val request = startedUntil(LoginActivity::class.java).last { it.component?.className == LoginActivity::class.java.name }
        Robolectric.buildActivity(LoginActivity::class.java, request).setup()
        // The sign-in client's renewal is refused (its refresh token ran out too): the app signs off.
        startedUntil(PreLoginActivity::class.java)
        assertNull(SecureStorage.getSavedTokens(main))
    }

    private fun allowBiometrics() = Shadow.extract<ShadowBiometricManager>(AppRun.main.get().getSystemService(Context.BIOMETRIC_SERVICE)).run {
        setCanAuthenticate(true)
        setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
    }

    /**
     * A minute passes untouched: the portal's idle timer ends the session and opens the app's time-out screen, which goes
     * back to the main navigation (CLEAR_TOP: a new one in the old one's place, created here as the device would). The
     * screens started before (the first sign-in's request among them) are read first, so that the checks find what follows.
     */
    private fun idleOut(): EpicIdleTimeOutActivity {
        generateSequence { shadowOf(AppRun.main.get()).nextStartedActivity }.count()
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        val idle = Robolectric.buildActivity(EpicIdleTimeOutActivity::class.java, AppRun.started(EpicIdleTimeOutActivity::class.java)).setup().get()
        AppRun.main = Robolectric.buildActivity(MainNavigationActivity::class.java, AppRun.started(MainNavigationActivity::class.java)).setup()
        return idle
    }

    companion object {
        const val USER = "sam.reyes@example.org"
        const val PASSWORD = "Quiet-Harbor-7"
    }
}
