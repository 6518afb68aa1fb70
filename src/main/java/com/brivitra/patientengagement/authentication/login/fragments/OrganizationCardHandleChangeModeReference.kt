/*
 * Adapts the view model's handleChangeMode to a (Context) -> Unit callback, so a caller can
 * trigger a mode change without holding the view model itself.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.Context

import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel

/**
 * Function reference to [OrganizationCardViewModel.handleChangeMode].
 */
internal class OrganizationCardHandleChangeModeReference(private val viewModel: OrganizationCardViewModel) : (Context) -> Unit {
    override fun invoke(context: Context) = viewModel.handleChangeMode(context)
}
