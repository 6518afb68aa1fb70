package edu.alrizo.alrizo.ui.profile.updateusername

import com.microsoft.identity.client.IAccount

import edu.alrizo.alrizo.ui.login.AuthHelper

/**
 * Silent token refresh outcome: only a non-null token continues to the identity refresh, and every
 * other path (but an account report with no previous account) shows the login failure dialog.
 */
class UpdateUsernameViewModelUpdateUsernameClosure2(private val viewModel: UpdateUsernameViewModel) : AuthHelper.SilentAuthListener {
    override fun successful(newToken: String?, acct: IAccount?) {
        // A successful callback can still carry a null token, which is treated the same as a
        // failure.
        if (newToken != null) {
            viewModel.launchIdentityRefresh(newToken)
        } else {
            viewModel.showLoginFailureDialog()
        }
    }

    override fun failed(exception: Exception?, acct: IAccount?) {
        viewModel.showLoginFailureDialog()
    }

    override fun canceled() {
        viewModel.showLoginFailureDialog()
    }

    override fun onChanged(acctOld: IAccount?, acctNew: IAccount?) {
        // No previous account: the same account is reported before its token, no failure.
        if (acctOld != null) viewModel.showLoginFailureDialog()
    }

    override fun noAccountsFound() {
        viewModel.showLoginFailureDialog()
    }

}
