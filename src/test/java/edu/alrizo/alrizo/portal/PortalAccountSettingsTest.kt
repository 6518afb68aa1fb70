package edu.alrizo.alrizo.portal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import com.brivitra.patientengagement.core.ui.MyChartEditTextView
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.StandIn
import epic.mychart.android.library.R
import epic.mychart.android.library.utilities.ThisDevice
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog

/** The account's settings: its contact information, notifications and passcode (2580 set), its devices (one forgotten) and its password (changed). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalAccountSettingsTest {

    @Test
    fun accountSettingsForgetsADeviceAndChangesThePassword() {
        // The extra fragment starts the account with one device, DEV-9, and gives the preferences
        // whose e-mail and phone the contact row must show.
        val data = PortalRun.data("\"Id\": \"P200\"", """
            "devices": [{"ID": "DEV-9", "AppID": "com.alrizo.patient", "Name": "Riley's tablet", "Model": "Tablet", "Status": 1}],
            "preferences": {"EmailAddress": "riley@mail.example", "PhoneNumber": "320-555-0147", "IsUserOptedIntoPreviewFeatures": false}""")
        // The organization offers push notifications and editable preferences (2016) and sign-in without the password (2018).
        val record = JSONObject(data.readText())
        // The edit is made on the parsed record; only the rewritten file handed to StandIn.data
        // carries it, so opening with the first file would show the settings without these
        // features.
        record.getJSONObject("portal").getJSONObject("U-200").put("Available2016Features", 519).put("Available2018Features", 0x100008)
        // PortalRun.open signs in and taps "Account settings"; PortalRun.next returns the screen
        // that tap started.
        val settings = PortalRun.next(PortalRun.open(StandIn.data(record.toString()), "Account settings"))
        // The contact description is the format string filled with the preferences' e-mail, then
        // phone; changing either value in the data means changing it here too.
        AppRun.assertShows(settings, settings.getString(R.string.wp_account_settings_contact_information_description, "riley@mail.example", "320-555-0147"),
            settings.getString(R.string.wp_account_settings_push_notification_title), settings.getString(R.string.wp_account_settings_use_passcode_title))
        AppRun.click(settings, settings.getString(R.string.wp_account_settings_my_devices_title))
        val devices = PortalRun.next(settings)
        AppRun.assertShows(devices, "Riley's tablet", "Tablet")
        AppRun.click(devices, "Forget")
        assertEquals(0, AppRun.server.record().`object`("portal").getJSONObject("U-200").getJSONArray("devices").length())

        // The settings screen stays beneath the device list, so its rows can still be clicked;
        // next(settings) gets the password screen it starts.
        AppRun.click(settings, settings.getString(R.string.wp_settings_password_change_title))
        val password = PortalRun.next(settings)
        // Each box says which password it takes (its label above the field).
        assertEquals(listOf("Current password", "New password", "Confirm new password"),
            listOf(R.id.wp_old_password_edittext, R.id.wp_new_password_edittext, R.id.wp_confirm_password_edittext)
                .map { password.findViewById<MyChartEditTextView>(it).hint.text.toString() })
        // The boxes read current, new, confirm, and the first starts below the bar (the bar's spacer stands above the boxes).
        val tops = listOf(R.id.wp_old_password_edittext, R.id.wp_new_password_edittext, R.id.wp_confirm_password_edittext)
            .map { id -> edu.alrizo.alrizo.Screens.top(password.findViewById<View>(id)) }
        // Equal to its sorted copy means the tops do not decrease in the order current, new,
        // confirm; two boxes at the same top would also pass.
        assertEquals(tops.sorted(), tops)
        assertTrue("the first box is under the bar", tops[0] >= (password as AppCompatActivity).supportActionBar!!.height)
        // The boxes hide what is typed in them.
        assertTrue(listOf(R.id.wp_old_password_edittext, R.id.wp_new_password_edittext, R.id.wp_confirm_password_edittext)
            .all { password.findViewById<MyChartEditTextView>(it).editText.transformationMethod is android.text.method.PasswordTransformationMethod })
        // The current password must be the record's own, and new and confirm must match, for the
        // change to reach the server.
        password.findViewById<MyChartEditTextView>(R.id.wp_old_password_edittext).editText.setText(PortalRun.PASSWORD)
        password.findViewById<MyChartEditTextView>(R.id.wp_new_password_edittext).editText.setText("Cedar-Quay-77")
        password.findViewById<MyChartEditTextView>(R.id.wp_confirm_password_edittext).editText.setText("Cedar-Quay-77")
        AppRun.click(password, password.getString(R.string.wp_settings_password_change_submit_button))
        AppRun.idle()
        // Read back from the server's user record, so the new password is what a later sign-in
        // would be checked against.
        assertEquals("Cedar-Quay-77", AppRun.server.record().user(PortalRun.USER).getString("password"))

        AppRun.click(settings, settings.getString(R.string.wp_account_settings_use_passcode_title))
        val passcode = PortalRun.next(settings)
        AppRun.assertShows(passcode, settings.getString(R.string.wp_account_settings_setup_passcode),
            settings.getString(R.string.wp_account_settings_setup_passcode_hint))
        // The passcode 2580 is entered and finished: this device joins the account and keeps it.
        fun field(v: View): MyChartEditTextView? = v as? MyChartEditTextView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(g.getChildAt(it)) } }
        // The local field function searches the window's views depth first and returns the first
        // MyChartEditTextView; the !! fails the test if the screen has none.
        field(passcode.window.decorView)!!.editText.setText("2580")
        AppRun.click(passcode, settings.getString(R.string.wp_generic_finish))
        // await keeps polling while the lambda gives null; takeIf turns any passcode other than
        // 2580 into null, so the wait ends only on the set value.
        AppRun.await("the passcode was not set") { ThisDevice.getPasscode().takeIf { it == "2580" } }
        // The forget step left zero devices, so one here is the device added by setting the
        // passcode.
        assertEquals(1, AppRun.server.record().`object`("portal").getJSONObject("U-200").getJSONArray("devices").length())
        // Reopened, the settings find this device in the account's list: the passcode stays and its row reads On.
        val again = PortalRun.next(PortalRun.next(AppRun.main.get().also { AppRun.click(it, "Account settings") }))
        val texts = AppRun.texts(again)
        // The row's state is read as the text just after the description; if the description were
        // missing, indexOf gives -1 and the first text on screen would be compared instead.
        assertEquals(again.getString(R.string.wp_account_settings_toggle_on_ax),
            texts[texts.indexOf(again.getString(R.string.wp_account_settings_use_passcode_description)) + 1])
        assertEquals("2580", ThisDevice.getPasscode())
    }

    @Test
    fun biometricSignInTurnedOffIsRemovedFromTheDevice() {
        // No devices, so nothing saved on the server takes part in the biometric steps.
        val record = JSONObject(PortalRun.data("\"Id\": \"P200\"", "\"devices\": []").readText())
        record.getJSONObject("portal").getJSONObject("U-200").put("Available2018Features", 0x100008)
        // This first settings screen is only the way in; the settings checked are opened again
        // after the biometric shadow is set.
        PortalRun.next(PortalRun.open(StandIn.data(record.toString()), "Account settings"))
        // The device offers biometrics; the settings, opened again, offer biometric sign-in.
        Shadow.extract<ShadowBiometricManager>(AppRun.main.get().getSystemService(Context.BIOMETRIC_SERVICE)).run {
            // Set before the settings are reopened, so the screen built next sees a device able to
            // authenticate with strong biometrics.
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        val settings = PortalRun.next(PortalRun.next(AppRun.main.get().also { AppRun.click(it, "Account settings") }))
        val title = settings.getString(R.string.wp_account_settings_use_biometrics_title)
        // The first click on the row asks to turn biometric sign-in on; the dialog's positive
        // button accepts.
        AppRun.click(settings, title)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Setup runs asynchronously, so the test waits for ThisDevice to report it enabled before
        // switching it off.
        AppRun.await("biometric sign-in was not set up") { ThisDevice.isBiometricEnabled().takeIf { it } }
        AppRun.idle()
        // Switched off and confirmed: the saved biometric sign-in is gone.
        AppRun.click(settings, title)
        // With biometrics on, the same row now asks to remove them, shown by the removal title.
        AppRun.assertShows(settings, settings.getString(R.string.wp_biometric_remove_title))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        assertFalse(ThisDevice.isBiometricEnabled())
    }

    @Test
    fun turningThePasswordScreenEndsNoPasswordChange() {
        val record = JSONObject(PortalRun.data("\"Id\": \"P200\"", "\"devices\": []").readText())
        // The same feature values as in the first test, so the password-change row is offered.
        record.getJSONObject("portal").getJSONObject("U-200").put("Available2016Features", 519).put("Available2018Features", 0x100008)
        val settings = PortalRun.next(PortalRun.open(StandIn.data(record.toString()), "Account settings"))
        AppRun.click(settings, settings.getString(R.string.wp_settings_password_change_title))
        val password = PortalRun.next(settings)
        // Each completion broadcast adds its workflow-complete extra; an empty list means none was
        // sent.
        val heard = mutableListOf<Boolean>()
        // Registered on the application context, so the receiver outlives the screen being
        // recreated.
        BroadcastManager.registerLocalReceiver(password.applicationContext, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                heard.add(intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE", false))
            }
        }, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE")
        // As when the device turns: the screen is made anew, and the change goes on in the new one.
        val controller = org.robolectric.util.ReflectionHelpers.getField<org.robolectric.android.controller.ActivityController<*>>(
            Shadow.extract(password), "controller")
        // The screen is recreated before Robolectric's last step, window focus, which finds no view root here.
        try { controller.recreate() } catch (e: NullPointerException) { }
        // Lets queued work run, so any broadcast sent by the recreation arrives before the checks.
        AppRun.idle()
        assertEquals(emptyList<Boolean>(), heard)
        // controller.get() is the recreated screen; it must still be open, with the change
        // continuing in it.
        assertFalse(controller.get().isFinishing)
    }
}
