/*
 * Closed set of states for the proxy access request screen: Loading, SubmittingRequest, FormInput
 * and Error carry no data, while the result states carry an icon id, its tint, a title and a
 * message.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.form

import edu.alrizo.alrizo.ui.model.VarArgResourceString

sealed class RequestProxyFormViewState {
    object Loading : RequestProxyFormViewState()
    object SubmittingRequest : RequestProxyFormViewState()
    object FormInput : RequestProxyFormViewState()

    class ProxyRequestInReview(
        val iconId: Int,
        val iconTint: Int,
        val title: VarArgResourceString,
        val message: String
    ) : RequestProxyFormViewState()

    class ProxyRequestAutoApproved(
        val iconId: Int,
        val iconTint: Int,
        val title: VarArgResourceString,
        val message: String
    ) : RequestProxyFormViewState()

    /**
     * Unlike the other result states, the message here is a VarArgResourceString, with an extra
     * plain string that may be null.
     */
    class ProxyRequestError(
        val iconId: Int,
        val iconTint: Int,
        val title: VarArgResourceString,
        val mesage: VarArgResourceString,
        val messageString: String?
    ) : RequestProxyFormViewState()

    /**
     * Pairs a form error type with its message.
     */
    class FormError(
        val type: FormErrorType,
        val message: VarArgResourceString
    ) : RequestProxyFormViewState()

    object Error : RequestProxyFormViewState()
}
