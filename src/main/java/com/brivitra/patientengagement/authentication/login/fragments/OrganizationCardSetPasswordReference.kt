/*
 * Exposes setPassword as a (String) -> Unit callback, so each password string passed in goes
 * straight to the captured view model.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel

/**
 * Function reference to [OrganizationCardViewModel.setPassword].
 */
internal class OrganizationCardSetPasswordReference(private val viewModel: OrganizationCardViewModel) : (String) -> Unit {
    override fun invoke(password: String) = viewModel.setPassword(password)
}
