/*
 * Adapts a web service error callback to a suspended coroutine. Any failure resumes the
 * continuation with a null response instead of throwing.
 */
package epic.mychart.android.library.prelogin.phonebook

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import kotlin.coroutines.Continuation

internal class PhonebookErrorListener(private val continuation: Continuation<GetPhonebookResponse?>) : OnWebServiceErrorListener {
    override fun onWebServiceError(e: WebServiceFailedException?) { continuation.resumeWith(Result.success(null)) }
}
