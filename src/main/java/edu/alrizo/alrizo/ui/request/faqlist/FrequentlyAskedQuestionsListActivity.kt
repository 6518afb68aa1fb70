/*
 * Hosts the FAQ list screen by adding its list fragment under a fixed tag.
 */
package edu.alrizo.alrizo.ui.request.faqlist

import android.os.Bundle
import edu.alrizo.alrizo.activity.base.BaseActivity

/**
 * Activity displays frequently asked questions list
 */
class FrequentlyAskedQuestionsListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Looking up the fragment by tag first means that when the fragment manager restores it
        // after recreation, a second copy is not added.
        val fragment = supportFragmentManager.findFragmentByTag("fragment_request_appointment_frequently_asked_questions_list") as FrequentlyAskedQuestionsListFragment?
        if (fragment == null) {
            val args = Bundle()
            val newFragment = FrequentlyAskedQuestionsListFragment()
            loadFragment(newFragment, "fragment_request_appointment_frequently_asked_questions_list", args)
        }
    }
}
