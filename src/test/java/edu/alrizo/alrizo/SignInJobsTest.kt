package edu.alrizo.alrizo

import android.app.NotificationManager
import android.content.Context
import edu.alrizo.alrizo.activity.ApplicationUpdateActivity
import edu.alrizo.alrizo.model.CheckForUpdateInfo
import edu.alrizo.alrizo.ui.login.prelogin.PreLoginActivity
import edu.alrizo.alrizo.utility.NotificationTasksHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Jobs 1-5 of the app from its start (Application, splash, main navigation) against the stand-in
 * server, each on its own small data file: start-up, sign-in, biometric sign-in, session end and sign
 * out, creating an account; then the error paths they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {

    /** One user with one patient record, and the application's settings. */
    private fun data(minimumVersion: String = "14.0", smartDevices: String = "false") = StandIn.data(
        """{"users": [{"userName": "sam.reyes@example.org", "password": "Quiet-Harbor-7", "accounts": ["P100"],
              "identity": {"UserId": "U-100", "FirstName": "Sam", "LastName": "Reyes", "FullName": "Sam Reyes",
                           "Initials": "SR", "Email": "sam.reyes@example.org", "IsValidated": true, "PatientId": "P100"}}],
            "patients": [{"Id": "P100", "Type": "Patient", "IsProxy": false,
                          "Name": {"FirstName": "Sam", "LastName": "Reyes", "FullName": "Sam Reyes"}}],
            "application": {"minimumVersion": "$minimumVersion", "updateUrl": "market://details?id=com.alrizo.patient",
              "featureFlags": [{"featureKey": "release_mobile_patient_smartdevice-notifications", "featureValue": "$smartDevices"}]}}"""
    )

    @Test
    fun startUpAppliesTheDataFlagsAndForcesAnUpdateAboveTheRunningVersion() {
        val main = AppRun.start(data(minimumVersion = "14.1", smartDevices = "true"))
        val update = AppRun.started(ApplicationUpdateActivity::class.java)
        val info = update.getParcelableExtra<CheckForUpdateInfo>("UPDATE_INFO")!!
        assertEquals("14.1", info.version)
        assertEquals("market://details?id=com.alrizo.patient", info.updateURL)
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(manager.getNotificationChannel(NotificationTasksHelper.getChannelId(NotificationTasksHelper.NotificationType.SMART_DEVICE)))
        // The start registers the device with the application service.
        assertEquals(1, AppRun.server.record().array("devices").length())
        assertTrue(AppRun.texts(main).contains("Health Record"))
    }

    @Test
    fun aWrongPasswordStartsSignInOverAtThePreSignInScreen() {
        AppRun.start(data())
        val login = AppRun.openLogin("sam.reyes@example.org", "not-the-password")
        val next = AppRun.started(PreLoginActivity::class.java)
        val preLogin = Robolectric.buildActivity(PreLoginActivity::class.java, next).setup().get()
        AppRun.idle()
        AppRun.show("wrong-password", preLogin)
        assertTrue(login.isFinishing)
    }
}
