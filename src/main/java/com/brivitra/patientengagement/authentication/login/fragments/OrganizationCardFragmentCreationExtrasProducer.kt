package com.brivitra.patientengagement.authentication.login.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import kotlin.Lazy

/**
 * Provides the [CreationExtras] for the [viewModels] delegate. Uses the provided
 * [extrasProducer] if it exists and returns non-null, otherwise falls back to the
 * default extras of the owner held by [ownerDelegate], or [CreationExtras.Empty].
 */
class OrganizationCardFragmentCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // A producer that exists but returns null falls through to the owner's defaults instead of
        // being used.
        val extras = extrasProducer?.invoke()
        if (extras != null) {
            return extras
        }

        // Only owners that implement HasDefaultViewModelProviderFactory carry default extras; any
        // other owner gets empty extras.
        val delegateExtras = ownerDelegate.value as? HasDefaultViewModelProviderFactory
        return if (delegateExtras != null) {
            delegateExtras.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
