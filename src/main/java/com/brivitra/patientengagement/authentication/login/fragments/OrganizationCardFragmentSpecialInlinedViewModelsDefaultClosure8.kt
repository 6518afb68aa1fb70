/*
 * Supplies the CreationExtras for a view model lookup. Extras from the optional producer win when
 * it returns non-null; otherwise the lazily resolved owner's default extras are used, or
 * CreationExtras.Empty if the owner has no defaults.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class OrganizationCardFragmentSpecialInlinedViewModelsDefaultClosure8(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Use the supplied extras if there are any, otherwise the owner's defaults.
        extrasProducer?.invoke()?.let { return it }
        // Reading ownerDelegate.value resolves the lazy owner only when the producer gave nothing.
        val owner = ownerDelegate.value
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
