/*
 * Hosts the account screen: on creation it sets shouldFinishOnCloseResult and attaches one
 * AccountFragment under the tag fragment_primary_account, reusing a restored fragment after
 * recreation instead of adding a duplicate.
 */
package edu.alrizo.alrizo.ui.account

import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AccountActivity : Hilt_AccountActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shouldFinishOnCloseResult = true

        // Only load the fragment when it is not already attached.
        if ((supportFragmentManager.findFragmentByTag("fragment_primary_account") as AccountFragment?) == null) loadFragment(
            AccountFragment(),
            "fragment_primary_account"
        )
    }
}
