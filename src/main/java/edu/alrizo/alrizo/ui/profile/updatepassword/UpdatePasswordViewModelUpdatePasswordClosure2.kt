package edu.alrizo.alrizo.ui.profile.updatepassword

import com.microsoft.identity.client.IAccount

import edu.alrizo.alrizo.ui.login.AuthHelper

/**
 *  Listener fires back to the ViewModel when the silent API call to authenticate
 *  the current user has returned.
 */
class UpdatePasswordViewModelUpdatePasswordClosure2(private val viewModel: UpdatePasswordViewModel) : AuthHelper.SilentAuthListener {

    /**
     * Only a non-null result refreshes the identity; a null one is treated the same as any failed
     * silent login.
     */
    override fun successful(s: String?, account: IAccount?) {
        if (s != null) {
            viewModel.launchIdentityRefresh(s)
        } else {
            viewModel.showLoginFailureDialog()
        }
    }

    override fun failed(e: Exception?, account: IAccount?) {
        viewModel.showLoginFailureDialog()
    }

    /**
     * A different signed-in account cannot be used to change this user's password, so it ends the
     * flow as a failure; a report with no previous account is the same account, whose token follows.
     */
    override fun onChanged(oldAccount: IAccount?, newAccount: IAccount?) {
        if (oldAccount != null) viewModel.showLoginFailureDialog()
    }

    override fun canceled() {
        viewModel.showLoginFailureDialog()
    }

    override fun noAccountsFound() {
        viewModel.showLoginFailureDialog()
    }
}
