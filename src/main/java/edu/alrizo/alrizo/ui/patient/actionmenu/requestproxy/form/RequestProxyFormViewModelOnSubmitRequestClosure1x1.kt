package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.form

import com.microsoft.identity.client.IAccount
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.IdentityResponse
import edu.alrizo.alrizo.ui.login.AuthHelper

/**
 * Silent-auth callback for a submit request; every outcome except a non-null result (and an
 * account report with no previous account) shows the login failure dialog.
 */
class RequestProxyFormViewModelOnSubmitRequestClosure1x1(val model: RequestProxyFormViewModel, val data: ResponseData<IdentityResponse>) :
    AuthHelper.SilentAuthListener {

    override fun successful(result: String?, priorAccount: IAccount?) {
        // A token result triggers an identity refresh, passing the response's error message, or an
        // empty string when it has none.
        result?.let {
            model.refreshIdentity(
                it,
                (data as ResponseData.Success<IdentityResponse>).value.errorMessage
                    ?: ""
            )
        } ?: model.showLoginFailureDialog()
    }

    /**
     * An account change during silent auth counts as a failure, not a retry; a report with no
     * previous account is the same account, whose token follows.
     */
    override fun onChanged(oldAccount: IAccount?, newAccount: IAccount?) {
        if (oldAccount != null) model.showLoginFailureDialog()
    }

    override fun failed(exception: Exception?, priorAccount: IAccount?) =
        model.showLoginFailureDialog()

    override fun canceled() = model.showLoginFailureDialog()

    override fun noAccountsFound() = model.showLoginFailureDialog()
}
