package edu.alrizo.alrizo.ui.wayfinding

import android.os.Bundle
import edu.alrizo.alrizo.ui.BaseActivity

/** Hosts the wayfinding screen with the appointment's wayfinding ("WAYFINDING") it was started with. */
class WayfindingActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (fragment == null) {
            val bundle = Bundle(intent.extras)
            fragment = WayfindingFragment()
            fragment!!.arguments = bundle
            loadFragment(fragment as WayfindingFragment, "fragment_wayfinding", bundle)
        }
    }
}
