/*
 * Hosts TodayFragment under a fixed tag.
 */
package edu.alrizo.alrizo.ui.today

import android.os.Bundle
import edu.alrizo.alrizo.ui.BaseActivity

class TodayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A restored fragment keeps its tag, so recreating the activity adds no duplicate.
        if (supportFragmentManager.findFragmentByTag("fragment_search") == null) {
            loadFragment(TodayFragment(), "fragment_search")
        }
    }
}
