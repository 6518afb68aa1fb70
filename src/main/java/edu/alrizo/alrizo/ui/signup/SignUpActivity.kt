/*
 * Shows the sign-up screen, reusing any fragment already held under its tag and creating one only
 * when none is found.
 */
package edu.alrizo.alrizo.ui.signup

import android.os.Bundle
import edu.alrizo.alrizo.ui.BaseActivity

/** Hosts the [SignUpFragment], adding it only when it is not already present. */
class SignUpActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var existingFragment: SignUpFragment? = null
        val existing = supportFragmentManager.findFragmentByTag("fragment_sign_up")
        if (existing != null) {
            // Any fragment stored under this tag must be a SignUpFragment, or the cast throws.
            existingFragment = existing as SignUpFragment
        }
        // A restored fragment is reused so that recreating the activity does not add a second
        // copy.
        if (existingFragment == null) {
            val signUpFragment = SignUpFragment()
            loadFragment(signUpFragment, "fragment_sign_up")
        }
    }
}
