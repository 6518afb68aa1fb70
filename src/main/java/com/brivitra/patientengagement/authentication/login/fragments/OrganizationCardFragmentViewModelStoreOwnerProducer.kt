package com.brivitra.patientengagement.authentication.login.fragments

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Provides the [ViewModelStoreOwner] for the [viewModels] delegate by
 * delegating to the provided [ownerProducer].
 */
class OrganizationCardFragmentViewModelStoreOwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    /**
     * Calls the producer on each invocation and does not cache the owner it returns.
     */
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
