/*
 * Chooses the ViewModelProvider.Factory for a view model lookup. The lazily resolved owner's
 * default factory is used when the owner offers one, and the given fragment's default factory
 * otherwise.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class OrganizationCardFragmentSpecialInlinedViewModelsDefaultClosure9(
    private val thisViewModels: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Use the owner's factory if it has one, otherwise the fragment's.
        (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory?.let { return it }
        return thisViewModels.defaultViewModelProviderFactory
    }
}
