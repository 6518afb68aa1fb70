package com.brivitra.patientengagement.authentication.login.fragments

import androidx.fragment.app.Fragment

/**
 * Default owner producer for the fragment's [viewModels] delegate; returns the fragment itself.
 */
class OrganizationCardFragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    /**
     * Returns the same fragment every time, so view models are scoped to this fragment.
     */
    override fun invoke(): Fragment = fragment
}
