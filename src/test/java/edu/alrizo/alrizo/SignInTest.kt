package edu.alrizo.alrizo

import android.app.Activity
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.content.Context
import android.text.InputType
import com.google.android.material.textfield.TextInputLayout
import edu.alrizo.alrizo.activity.ApplicationUpdateActivity
import edu.alrizo.alrizo.model.CheckForUpdateInfo
import edu.alrizo.alrizo.ui.login.LoginActivity
import edu.alrizo.alrizo.ui.login.prelogin.PreLoginActivity
import edu.alrizo.alrizo.ui.signup.SignUpActivity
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
import org.robolectric.shadows.ShadowDialog

/**
 * The app from its start (Application, splash, main navigation) against the stand-in
 * server, each on its own small data file: start-up, sign-in, biometric sign-in, session end and sign
 * out, creating an account; then the error paths they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /** One user with one patient record, and the application's settings. */
    private fun data(minimumVersion: String = "14.0", smartDevices: String = "false") = StandIn.data(
        """{"users": [{"userName": "sam.reyes@example.org", "password": "Quiet-Harbor-7", "accounts": ["P100"],
              "identity": {"UserId": "U-100", "FirstName": "Sam", "LastName": "Reyes", "FullName": "Sam Reyes",
                           "Initials": "SR", "Email": "sam.reyes@example.org", "IsValidated": true, "PatientId": "P100"}}],
            "patients": [{"Id": "P100", "Type": "Patient", "IsProxy": false,
                          "Name": {"FirstName": "Sam", "LastName": "Reyes", "FullName": "Sam Reyes"}}],
            "application": {"minimumVersion": "$minimumVersion", "updateUrl": "market://details?id=com.alrizo.patient",
              "featureFlags": [{"featureKey": "release_mobile_patient_smartdevice-notifications", "featureValue": "$smartDevices"}],
              "stringValues": [{"Key": "kPasswordRequirements", "Value": "At least 8 characters"}]}}"""
    )

    @Test
    fun startUpAppliesTheDataFlagsAndForcesAnUpdateAboveTheRunningVersion() {
        val main = AppRun.start(data(minimumVersion = "14.1", smartDevices = "true"))
        val update = AppRun.started(ApplicationUpdateActivity::class.java)
        val info = update.getParcelableExtra<CheckForUpdateInfo>("UPDATE_INFO")!!
        assertEquals("14.1", info.version)
        assertEquals("market://details?id=com.alrizo.patient", info.updateURL)
        val screen = Robolectric.buildActivity(ApplicationUpdateActivity::class.java, update).setup().get()
        AppRun.assertShows(screen, "Update now", "Learn more", "Your app version: 14.0")
        // Its heading first, then the versions, then the actions on them.
        AppRun.assertReads(screen, "Update required", "Your app version: 14.0", "Update now", "Learn more")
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
        // While the sign-in runs, the screen shows its loading layout, without the sign-in controls.
        assertTrue(AppRun.texts(login).none { it in listOf("Cancel", "Sign in", "Not you? Switch accounts", "Trouble signing in?") })
        val next = AppRun.started(PreLoginActivity::class.java)
        val preLogin = Robolectric.buildActivity(PreLoginActivity::class.java, next).setup().get()
        AppRun.idle()
        AppRun.show("wrong-password", preLogin)
        assertTrue(login.isFinishing)
    }

    @Test
    fun createAnAccountRefusesAnEmptyFieldThenRegistersAUserWhoCanSignIn() {
        AppRun.start(data())
        AppRun.openLogin("nobody@example.org", "no-password")
        val preLogin = Robolectric.buildActivity(PreLoginActivity::class.java, AppRun.started(PreLoginActivity::class.java)).setup().get()
        AppRun.click(preLogin, preLogin.getString(R.string.pre_login_create_account))
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java, AppRun.started(SignUpActivity::class.java)).setup().get()
        AppRun.idle()
        AppRun.assertShows(signUp, "At least 8 characters")
        // The screen's own check refuses the form while a required field is empty; nothing is sent.
        signUp.findViewById<EditText>(R.id.fragment_sign_up_first_name_edit_text).setText("Alex")
        signUp.findViewById<View>(R.id.fragment_sign_up_sign_up_action_cardview).performClick()
        AppRun.idle()
        AppRun.assertShows(signUp, signUp.getString(R.string.sign_up_no_last_name_entered))
        assertEquals(1, AppRun.server.record().array("users").length())

        signUp.findViewById<EditText>(R.id.fragment_sign_up_last_name_edit_text).setText("Moreno")
        signUp.findViewById<View>(R.id.fragment_sign_up_birth_date_edit_text).performClick()
        AppRun.idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(1990, 4, 17)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        AppRun.idle()
        signUp.findViewById<EditText>(R.id.fragment_sign_up_password_edit_text).run {
            assertEquals("the password is typed hidden", InputType.TYPE_TEXT_VARIATION_PASSWORD, inputType and InputType.TYPE_MASK_VARIATION)
            setText("Bright-Cedar-9")
        }
        // The password rule stands under the password field; the filled birth date keeps its label.
        AppRun.assertReads(signUp, "Bright-Cedar-9", "At least 8 characters")
        assertEquals(signUp.getString(R.string.birth_date), signUp.findViewById<TextInputLayout>(R.id.fragment_sign_up_birth_date_text_input_layout).hint?.toString())
        // An e-mail that already has an account is refused in the screen's words for it (the service answers 409).
        signUp.findViewById<EditText>(R.id.fragment_sign_up_email_edit_text).setText("sam.reyes@example.org")
        signUp.findViewById<View>(R.id.fragment_sign_up_sign_up_action_cardview).performClick()
        AppRun.idle()
        AppRun.assertShows(signUp, "An account already uses sam.reyes@example.org.")
        ShadowDialog.getLatestDialog().dismiss()
        signUp.findViewById<EditText>(R.id.fragment_sign_up_email_edit_text).setText("alex.moreno@example.org")
        signUp.findViewById<View>(R.id.fragment_sign_up_sign_up_action_cardview).performClick()
        AppRun.idle()
        AppRun.show("sign-up", signUp)
        val user = AppRun.await("no user was registered") { AppRun.server.record().user("alex.moreno@example.org") }
        assertEquals("Bright-Cedar-9", user.getString("password"))
        assertEquals("Moreno", user.getJSONObject("identity").getString("LastName"))
        assertEquals("1990-05-17", user.getJSONObject("identity").getString("BirthDate").take(10))
        // The dialog after the account is made says so and sends the user to sign in.
        AppRun.assertShows(signUp, "Your account was created", "Sign in with your e-mail address and new password.")

        // The new user signs in from the pre-sign-in screen.
        StandIn.signInAs("alex.moreno@example.org", "Bright-Cedar-9")
        AppRun.click(preLogin, preLogin.getString(R.string.pre_login_sign_in))
        val login = Robolectric.buildActivity(LoginActivity::class.java, AppRun.started(LoginActivity::class.java)).setup().get()
        AppRun.await("the new user's sign-in did not finish") { login.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
    }
}
