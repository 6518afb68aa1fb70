package edu.alrizo.alrizo.ui.deactivateaccount

import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DeactivateAccountActivity : Hilt_DeactivateAccountActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Closing the result screen also finishes this activity rather than returning to an empty
        // container.
        shouldFinishOnCloseResult = true

        // Only add the fragment if it is not already present (e.g. after a configuration change)
        if (supportFragmentManager.findFragmentByTag("fragment_deactivate_account") == null) {
            // The same tag is checked above, so a recreated activity never stacks a second
            // fragment.
            loadFragment(DeactivateAccountFragment(), "fragment_deactivate_account")
        }
    }
}
