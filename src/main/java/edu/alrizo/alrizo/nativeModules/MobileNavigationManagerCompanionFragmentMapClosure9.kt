package edu.alrizo.alrizo.nativeModules

import androidx.fragment.app.Fragment
import edu.alrizo.alrizo.ui.patient.HomeFragment

/**
 * Zero-argument factory that builds a new HomeFragment on each call, typed as a fragment
 * supplier.
 */
internal class MobileNavigationManagerCompanionFragmentMapClosure9 : () -> Fragment {

    companion object {
        /**
         * Shared stateless instance, so callers can reuse one factory rather than allocating
         * another.
         */
        val instance = MobileNavigationManagerCompanionFragmentMapClosure9()
    }

    override fun invoke(): Fragment = HomeFragment()
}
