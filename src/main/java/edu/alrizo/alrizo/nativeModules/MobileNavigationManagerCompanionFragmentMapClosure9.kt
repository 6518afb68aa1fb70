package edu.alrizo.alrizo.nativeModules

import edu.alrizo.library.model.response.MobileResponse
import edu.alrizo.alrizo.fragment.base.BaseFragment
import edu.alrizo.alrizo.ui.patient.HomeFragment

/**
 * Zero-argument factory that builds a new HomeFragment on each call, typed as a generic
 * BaseFragment supplier.
 */
internal class MobileNavigationManagerCompanionFragmentMapClosure9 : () -> BaseFragment<out MobileResponse<*>> {

    companion object {
        /**
         * Shared stateless instance, so callers can reuse one factory rather than allocating
         * another.
         */
        val instance = MobileNavigationManagerCompanionFragmentMapClosure9()
    }

    override fun invoke(): BaseFragment<out MobileResponse<*>> = HomeFragment()
}
