/*
 * Exposes setUsername as a (String, LoginMode) -> Unit callback; the caller's username and mode
 * are both forwarded unchanged to the captured view model.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel

/**
 * Function reference to [OrganizationCardViewModel.setUsername].
 */
internal class OrganizationCardSetUsernameReference(private val viewModel: OrganizationCardViewModel) : (String, LoginMode) -> Unit {
    override fun invoke(username: String, mode: LoginMode) = viewModel.setUsername(username, mode)
}
