/*
 * Fetches a server-held string by key: getLink puts the key as a query parameter on the
 * string-values endpoint and passes a GET request to DataHelper, which reports a StringResponse to
 * the listener.
 */
package edu.alrizo.alrizo.fragment.base

import edu.alrizo.library.datahelper.DataHelper
import edu.alrizo.library.interfaces.WebServiceRequestListener
import edu.alrizo.library.model.request.BaseRequest
import edu.alrizo.library.model.response.MobileResponse
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.model.response.patient.StringResponse

class BaseExtension {

    fun <T : MobileResponse<*>> getLink(fragment: BaseFragment<T>, key: Urls.ValuesStringKey, listener: WebServiceRequestListener<StringResponse>) {
        val path = String.format("%s?key=%s",
            Urls.McAppUrl.get(Urls.McAppUrl.GET_STRING_VALUES),
            Urls.ValuesStringKey.get(key)
        )
        val request = BaseRequest("MyAlriZo",path, "GET", false)
        // The request carries the fragment's context and device id.
        DataHelper(fragment.context, StringResponse::class.java, request, listener, fragment.deviceId).attemptRequest()
    }

    companion object

}
