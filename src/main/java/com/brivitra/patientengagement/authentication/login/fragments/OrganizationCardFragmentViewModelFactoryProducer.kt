package com.brivitra.patientengagement.authentication.login.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.Lazy

/**
 * Provides the [ViewModelProvider.Factory] for the [viewModels] delegate. Uses the
 * default factory of the owner held by [ownerDelegate] if available, otherwise the
 * default view model provider factory of the fragment.
 */
class OrganizationCardFragmentViewModelFactoryProducer(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The owner's factory wins over the fragment's own; this matters when the owner is some
        // other store owner.
        val delegateFactory = ownerDelegate.value as? HasDefaultViewModelProviderFactory
        val delegateFactoryFactory = delegateFactory?.defaultViewModelProviderFactory
        return if (delegateFactoryFactory != null) {
            delegateFactoryFactory
        } else {
            // Fallback used when the owner lacks a default factory, for example a plain
            // ViewModelStoreOwner.
            fragment.defaultViewModelProviderFactory
        }
    }
}
