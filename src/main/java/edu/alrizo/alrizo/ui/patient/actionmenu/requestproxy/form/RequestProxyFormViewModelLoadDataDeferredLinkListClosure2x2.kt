/*
 * Suspend function object that returns the view model's fetchUrlValue result for the
 * ONLINE_SERVICES_ASSISTANT key, which may be null.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.form

import edu.alrizo.alrizo.Urls
import kotlinx.coroutines.CoroutineScope

internal class RequestProxyFormViewModelLoadDataDeferredLinkListClosure2x2(val model: RequestProxyFormViewModel) :
    suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? =
        model.fetchUrlValue(Urls.ValuesStringKey.ONLINE_SERVICES_ASSISTANT)
}
