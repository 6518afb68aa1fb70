package com.brivitra.patientengagement.authentication.login.fragments

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.Lazy

/**
 * Provides the [ViewModelStore] for the [viewModels] delegate from the owner
 * held by [ownerDelegate].
 */
class OrganizationCardFragmentViewModelStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    /**
     * Reading the lazy value resolves the owner on first use, not when the delegate is created.
     */
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
