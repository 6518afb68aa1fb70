/*
 * Shows a detail fragment for a PackageItem: onCreate takes the item from the launch extras, lets
 * any saved state replace it, and creates the fragment only if none with its tag already exists.
 */
package edu.alrizo.alrizo.ui.request.faqdetail

import android.os.Bundle
import edu.alrizo.alrizo.activity.base.BaseActivity
import edu.alrizo.alrizo.model.daily.PackageItem

class FrequentlyAskedQuestionsDetailActivity : BaseActivity() {
    var packageItem: PackageItem? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup comes before any creation, so a fragment restored after recreation is reused
        // and the null check below skips adding a duplicate.
        fragment =
            supportFragmentManager.findFragmentByTag("fragment_request_appointment_frequently_asked_questions_detail") as FrequentlyAskedQuestionsDetailFragment?

        val bundle = intent.extras
        if (bundle != null) {
            val packageItem = bundle.getParcelable<PackageItem>(
                "PACKAGE_ITEM"
            )
            // A missing entry leaves the field unchanged rather than clearing it.
            if (packageItem != null) {
                this.packageItem = packageItem
            }
        }
        // A saved instance state takes precedence over the launch extras
        if (savedInstanceState != null) {
            val packageItem = savedInstanceState.getParcelable<PackageItem>(
                "PACKAGE_ITEM"
            )
            if (packageItem != null) {
                this.packageItem = packageItem
            }
        }
        if (fragment == null) {
            val args = Bundle()
            // packageItem can still be null here, and the fragment then gets that null under the
            // key.
            args.putParcelable("PACKAGE_ITEM", packageItem)
            val newFragment = FrequentlyAskedQuestionsDetailFragment().also {
                it.arguments = args
            }
            fragment = newFragment
            loadFragment(
                newFragment,
                "fragment_request_appointment_frequently_asked_questions_detail",
                args
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key that onCreate reads back.
        outState.putParcelable(
            "PACKAGE_ITEM",
            packageItem
        )
    }
}
