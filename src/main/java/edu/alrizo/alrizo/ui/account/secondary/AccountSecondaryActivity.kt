package edu.alrizo.alrizo.ui.account.secondary

import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hosts the account's secondary menu, opened from the account screen or the main navigation;
 * a close result from a screen it opens closes it too, as the account screen does.
 */
@AndroidEntryPoint
class AccountSecondaryActivity : Hilt_AccountSecondaryActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shouldFinishOnCloseResult = true

        // Only load the fragment when it is not already attached; it reads the caller's extras.
        if (supportFragmentManager.findFragmentByTag("fragment_secondary_account") == null) {
            loadFragment(AccountSecondaryFragment(), "fragment_secondary_account", intent.extras ?: Bundle())
        }
    }
}
