/*
 * Hosts a single RequestProxyFormFragment under a fixed tag, adding it only when none exists, and
 * routes back presses to that fragment when it is present.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.form

import android.os.Bundle
import edu.alrizo.alrizo.ui.BaseActivity

class RequestProxyFormActivity : BaseActivity() {

    override fun onBackPressed() {
        val fragment =
            (supportFragmentManager.findFragmentByTag("fragment_patient_request_proxy_access_form") as? RequestProxyFormFragment)

        // When the tag finds no RequestProxyFormFragment, the default back handling runs instead.
        fragment?.onBackPressed() ?: super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = supportFragmentManager
            .findFragmentByTag("fragment_patient_request_proxy_access_form") as RequestProxyFormFragment?

        if (fragment == null) {
            // This runs only when no fragment is found, so a fragment restored after recreation is
            // reused rather than stacked with a second copy.
            loadFragment(RequestProxyFormFragment(), "fragment_patient_request_proxy_access_form")
        }
    }
}
