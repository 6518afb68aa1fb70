/*
 * Hosts SwitchAccountFragment, adding it under one fixed tag only when the fragment manager holds
 * none.
 */
package edu.alrizo.alrizo.ui.account.switchAccount

import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
internal class SwitchAccountActivity : Hilt_SwitchAccountActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fm = supportFragmentManager
        // Looking up the tag first stops a fragment restored after recreation from being added a
        // second time.
        var tempFrag = fm.findFragmentByTag("fragment_switch_account") as SwitchAccountFragment?
        if (tempFrag == null) {
            tempFrag = SwitchAccountFragment()
            loadFragment(tempFrag, "fragment_switch_account")
        }
    }
}
