/*
 * Turns onEditUsernameFieldSelected into a (Context) -> Unit callback bound to one view model
 * instance; every call forwards the caller's context and returns nothing.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.Context

import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel

/**
 * Function reference to [OrganizationCardViewModel.onEditUsernameFieldSelected].
 */
internal class OrganizationCardOnEditUsernameFieldSelectedReference(private val viewModel: OrganizationCardViewModel) : (Context) -> Unit {
    override fun invoke(context: Context) = viewModel.onEditUsernameFieldSelected(context)
}
