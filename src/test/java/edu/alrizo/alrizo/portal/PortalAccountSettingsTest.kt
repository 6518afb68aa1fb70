package edu.alrizo.alrizo.portal

import android.view.View
import com.brivitra.patientengagement.core.ui.MyChartEditTextView
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import epic.mychart.android.library.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 53: the account's settings: its devices (one forgotten), its password (changed) and its passcode (its set-up opens). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalAccountSettingsTest {

    @Test
    fun accountSettingsForgetsADeviceAndChangesThePassword() {
        val data = PortalRun.data("\"Id\": \"P200\"", """
            "devices": [{"ID": "DEV-9", "AppID": "com.alrizo.patient", "Name": "Riley's tablet", "Model": "Tablet", "Status": 1}]""")
        // The organization offers sign-in without the password (2018 feature 1048576): the passcode setting shows.
        data.writeText(data.readText().replace("\"Available2018Features\": 8,", "\"Available2018Features\": 1048584,"))
        val settings = PortalRun.next(PortalRun.open(data, "Account settings"))
        AppRun.click(settings, "Account settings my devices")
        val devices = PortalRun.next(settings)
        AppRun.assertShows(devices, "Riley's tablet", "Tablet")
        AppRun.click(devices, "Account settings device forget")
        assertEquals(0, AppRun.server.record().`object`("portal").getJSONObject("U-200").getJSONArray("devices").length())

        AppRun.click(settings, "Settings password change")
        val password = PortalRun.next(settings)
        password.findViewById<MyChartEditTextView>(R.id.wp_old_password_edittext).editText.setText(PortalRun.PASSWORD)
        password.findViewById<MyChartEditTextView>(R.id.wp_new_password_edittext).editText.setText("Cedar-Quay-77")
        password.findViewById<MyChartEditTextView>(R.id.wp_confirm_password_edittext).editText.setText("Cedar-Quay-77")
        password.findViewById<View>(R.id.wp_password_change_submit_button).performClick()
        AppRun.idle()
        assertEquals("Cedar-Quay-77", AppRun.server.record().user(PortalRun.USER).getString("password"))

        AppRun.click(settings, settings.getString(R.string.wp_account_settings_use_passcode_title))
        AppRun.assertShows(PortalRun.next(settings), settings.getString(R.string.wp_account_settings_setup_passcode),
            settings.getString(R.string.wp_account_settings_setup_passcode_hint))
    }
}
