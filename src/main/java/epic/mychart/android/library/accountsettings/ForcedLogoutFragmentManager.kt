/*
 * On forced logout, shows an alert about too many password attempts and delays the base logout
 * until the user taps OK. Back navigation stays off while the alert is up and is turned back on in
 * the OK handler.
 */
package epic.mychart.android.library.accountsettings

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import epic.mychart.android.library.R

class ForcedLogoutFragmentManager : AccountSettingsWebViewManager() {
    override fun onForcedLogout(fragment: MyChartWebViewFragment) {
        val context = fragment.context
        // Without a context no alert can be built, so the base logout runs at once.
        if (context == null) {
            super.onForcedLogout(fragment)
            return
        }

        // Disable back navigation of the WebView.
        fragment.setNavigationEnabled(false)

        // Build the popup alert with a single "OK" button that logs out.
        val alertBuilder = ContextProvider.getThemeForCurrentOrganization().let {
            AlertUtil.makeAlertFragment(
                context,
                it,
                context.getString(R.string.wp_account_settings_password_error_too_many_attempts_title),
                context.getString(R.string.wp_account_settings_password_error_too_many_attempts),
                false
            )
        }
        alertBuilder.addOKButton(context) { _, _ ->
            fragment.setNavigationEnabled(true)
            // The base logout runs only after navigation has been turned back on.
            super.onForcedLogout(fragment)
        }
        // Showing it through the child fragment manager ties the alert to this fragment.
        alertBuilder.show(fragment.childFragmentManager, null)
    }
}
