/*
 * Hosts the feedback fragment: it creates the fragment once, with empty arguments, when none is
 * attached, and it sends back presses to that fragment instead of finishing directly.
 */
package edu.alrizo.alrizo.ui.feedback

import android.os.Bundle

import edu.alrizo.alrizo.ui.BaseActivity

class UserFeedbackActivity : BaseActivity() {
    override fun onBackPressed() {
        fragment?.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (fragment == null) {
            val args = Bundle()
            fragment = UserFeedbackFragment().apply { arguments = args }
            loadFragment(fragment!!, "fragment_user_feedback")
        }
    }
}
