package edu.alrizo.alrizo.ui.patient.actionmenu

import android.os.Bundle
import edu.alrizo.alrizo.data.model.Section
import edu.alrizo.alrizo.ui.BaseActivity

/**
 * Activity to house an action menu
 */
class ActionMenuActivity : BaseActivity() {

    var actionMenuSection: Section? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touches outside the window do not close this activity.
        setFinishOnTouchOutside(false)

        // After recreation the fragment manager restores the fragment under this tag, so a new one
        // is only made when the lookup returns null.
        fragment = supportFragmentManager
            .findFragmentByTag("fragment_patient_actionmenu") as ActionMenuFragment?

        // Get the ACTION_MENU from the incoming intent
        val intentExtras = intent.extras
        if (intentExtras != null) {
            val section = intentExtras.getParcelable<Section>(
                "ACTION_MENU"
            )
            if (section != null) {
                this.actionMenuSection = section
            }
        }

        // Check here if we have what we need from the savedInstanceState, use those values
        if (savedInstanceState != null) {
            // A saved state overrides the intent extra, so after recreation the section kept in
            // onSaveInstanceState wins over the one the activity was started with.
            val section = savedInstanceState.getParcelable<Section>(
                "ACTION_MENU"
            )
            if (section != null) {
                this.actionMenuSection = section
            }
        }

        // create a new fragment if none exists
        if (fragment == null) {
            val actionMenuFragment = ActionMenuFragment()
            fragment = actionMenuFragment

            // build the bundle for the new fragment
            val bundle = Bundle().apply {
                // actionMenuSection may still be null here if neither the intent nor the saved
                // state carried one; the fragment then receives a null entry.
                putParcelable("ACTION_MENU", actionMenuSection)
            }
            // load the fragment
            loadFragment(
                actionMenuFragment,
                "fragment_patient_actionmenu",
                bundle
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        actionMenuSection?.let {
            outState.putParcelable("ACTION_MENU", it)
        }
    }

    override fun onBackPressed() {
        // The fragment's result is what decides: if it returns null or no fragment exists, the
        // default back handling runs.
        fragment?.onBackPressed() ?: super.onBackPressed()
    }
}
