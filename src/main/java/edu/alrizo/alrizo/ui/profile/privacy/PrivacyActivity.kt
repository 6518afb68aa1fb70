/*
 * Hosts the privacy screen by passing a new PrivacyFragment tagged fragment_privacy_settings to
 * loadFragment, unless that tag is already present, as after recreation.
 */
package edu.alrizo.alrizo.ui.profile.privacy

import android.os.Bundle

import edu.alrizo.alrizo.activity.base.BaseActivity

class PrivacyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(supportFragmentManager.findFragmentByTag("fragment_privacy_settings") == null) {
            loadFragment(PrivacyFragment(), "fragment_privacy_settings")
        }
    }
}
