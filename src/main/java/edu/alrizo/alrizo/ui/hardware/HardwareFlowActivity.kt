/*
 * Hosts the hardware flow by loading a HardwareFlowFragment with an empty bundle under the tag
 * fragment_hardware_flow.
 */
package edu.alrizo.alrizo.ui.hardware

import android.os.Bundle
import edu.alrizo.alrizo.ui.BaseActivity

class HardwareFlowActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when a fragment is already held.
        if (fragment == null) {
            val bundle = Bundle()
            fragment = HardwareFlowFragment()
            loadFragment(fragment as HardwareFlowFragment, "fragment_hardware_flow", bundle)
        }
    }
}
