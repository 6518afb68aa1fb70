/*
 * Adapts a web service completion callback to a suspended coroutine by resuming it with the
 * phonebook response, which may itself be null.
 */
package epic.mychart.android.library.prelogin.phonebook

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import kotlin.coroutines.Continuation

internal class PhonebookResponseListener(private val continuation: Continuation<GetPhonebookResponse?>) : OnWebServiceCompleteListener<GetPhonebookResponse>{
    override fun onWebServiceComplete(response: GetPhonebookResponse?) { continuation.resumeWith(Result.success(response)) }
}
