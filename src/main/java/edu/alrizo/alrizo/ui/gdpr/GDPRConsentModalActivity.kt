/*
 * Shows the consent modal by handing a new GDPRConsentModalFragment and its class name to
 * loadFragment when created.
 */
package edu.alrizo.alrizo.ui.gdpr

import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class GDPRConsentModalActivity : Hilt_GDPRConsentModalActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called after super.onCreate so the activity is initialized before any fragment is
        // loaded.
        loadFragment(
            GDPRConsentModalFragment(),
            GDPRConsentModalFragment::class.java.name
        )
    }
}
