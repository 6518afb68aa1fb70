/*
 * Wraps the view model's onBackPressed as a (Context) -> Unit value, so back handling can be
 * passed around as a callback bound to this view model.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.Context

import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel

/**
 * Function reference to [OrganizationCardViewModel.onBackPressed].
 */
internal class OrganizationCardOnBackPressedReference(private val viewModel: OrganizationCardViewModel) : (Context) -> Unit {
    override fun invoke(context: Context) = viewModel.onBackPressed(context)
}
