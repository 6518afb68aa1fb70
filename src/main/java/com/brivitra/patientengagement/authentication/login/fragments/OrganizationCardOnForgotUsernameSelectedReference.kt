/*
 * Adapts the view model's onForgotUsernameSelected to a (Context) -> Unit callback, forwarding
 * each call's context to the captured view model.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.Context

import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel

internal class OrganizationCardOnForgotUsernameSelectedReference(private val viewModel: OrganizationCardViewModel) : (Context) -> Unit {
    override fun invoke(context: Context) {
        viewModel.onForgotUsernameSelected(context)
    }
}
