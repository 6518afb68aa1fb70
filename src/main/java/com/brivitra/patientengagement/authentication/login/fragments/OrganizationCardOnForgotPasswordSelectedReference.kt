/*
 * Adapts the view model's onForgotPasswordSelected to a (Context) -> Unit callback, forwarding
 * each call's context to the captured view model.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.Context

import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel

internal class OrganizationCardOnForgotPasswordSelectedReference(private val viewModel: OrganizationCardViewModel) : (Context) -> Unit {
    override fun invoke(context: Context) {
        viewModel.onForgotPasswordSelected(context)
    }
}
