/*
 * Hosts AlertsFragment, adding it under a fixed tag only when none is found, so a fragment
 * restored after recreation is not added twice.
 */
package edu.alrizo.alrizo.ui.alerts

import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AlertsActivity : Hilt_AlertsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (supportFragmentManager.findFragmentByTag("fragment_navigation_alerts") as AlertsFragment? == null)
            loadFragment(
                AlertsFragment(), "fragment_navigation_alerts"
            )
    }
}
