/*
 * Turns a short link into modal content: loadData expands the link, takes the content id from the
 * long URL, requests that content, and publishes Loading, Success or Error through ecoModalState.
 * A successful load also stores the page's first source URL, which onFindOutMoreButton later
 * opens. onErrorState instead opens the original short link. The close and both navigation actions
 * are handed to the base view model.
 */
package edu.alrizo.alrizo.ui.patient.expresscareonline.ecomodal

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import edu.alrizo.library.datahelper.DataHelper
import edu.alrizo.library.interfaces.WebServiceRequestListener
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.request.EcoModalRequest
import edu.alrizo.alrizo.model.response.ContentResponse
import edu.alrizo.alrizo.task.ExpandAppLinkTask
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.TealiumHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EcoModalViewModel(
        application: Application,
        identity: Identity?,
        currentPatient: Patient?,
        val shortUrl: String
) : BasePatientViewModel(application, identity, currentPatient) {

    private val ecoModalStateData: MutableLiveData<EcoModalState> = MutableLiveData()
    val ecoModalState: LiveData<EcoModalState>
        get() = ecoModalStateData

    /**
     * Set only when a content request succeeds, and empty until then.
     */
    var sourceUrl: String = ""

    data class ModalData(
            val html: String = "",
            val sourceUrl: String = ""
    )

    sealed class EcoModalState {
        data class Success(val data: ModalData) : EcoModalState()
        data class Error(val error: Throwable) : EcoModalState()
        object Loading : EcoModalState()
    }

    /**
     * States go through postValue, which LiveData accepts from any thread, whereas setValue needs
     * the main thread and the IO dispatcher is not it. loadData returns once execute() returns;
     * later states arrive only through the listener callbacks.
     */
    override suspend fun loadData(application: Application) {
        withContext(Dispatchers.IO) {

            ecoModalStateData.postValue(EcoModalState.Loading)

            val expandLinkTask = ExpandAppLinkTask(shortUrl, object : ExpandAppLinkTask.ExpandAppLinkListener {
                override fun onSuccess(longUrl: String) {
                    // For a long URL ending in ?id=abc123, the id is abc123. With no ?id= in it,
                    // substringAfterLast returns the whole URL.
                    val contentUrl = Urls.McAppUrl.get(Urls.McAppUrl.CONTENT_DETAIL)
                    // The content id is the value of the expanded link's "id" query parameter
                    val id = longUrl.substringAfterLast("?id=")
                    val request = EcoModalRequest("MyAlriZo",
                            contentUrl,
                            "POST",
                            "conditions",
                            id).also {
                        it.deviceId = TealiumHelper.getDeviceId()
                    }

                    DataHelper(application,
                            ContentResponse::class.java,
                            request,
                            object : WebServiceRequestListener<ContentResponse> {
                                // The server's unavailableReason becomes the error message, and
                                // the fragment reacts to any Error by opening the short link.
                                override fun onRequestFailure(responseData: ContentResponse) {
                                    ecoModalStateData.postValue(EcoModalState.Error(Exception(responseData.unavailableReason)))
                                }

                                // A missing page, MODALVIEW element or source each falls back to
                                // an empty string, so Success is posted even when the page has no
                                // HTML.
                                override fun onRequestSuccess(responseData: ContentResponse) {
                                    val page = responseData.content?.pages?.firstOrNull()
                                    val html = page?.getContentElementForType("MODALVIEW")
                                    val url = page?.sources?.firstOrNull()?.sourceUrl

                                    val data = ModalData(html ?: "", url ?: "")
                                    sourceUrl = data.sourceUrl
                                    ecoModalStateData.postValue(EcoModalState.Success(data))
                                }

                                // Only success and failure change state; cancel, start and end are
                                // ignored.
                                override fun onRequestCancelled() {}
                                override fun onRequestEnded() {}
                                override fun onRequestStarted() {}

                            },
                            currentIdentity.value?.accessToken,
                            "").attemptRequest()
                }

                // A failed expansion skips the content request and posts a generic error.
                override fun onFailure() {
                    ecoModalStateData.postValue(EcoModalState.Error(Exception("Error")))
                }
            })

            expandLinkTask.execute()
        }
    }

    fun onCloseButton() {
        finishCurrentActivity()
    }

    /**
     * Falls back to the unexpanded link as a view intent and asks for the current activity to
     * finish.
     */
    fun onErrorState() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(shortUrl))
        onNewIntent(AppIntent(intent, shouldFinishCurrentActivity = true))
    }

    /**
     * Relies on sourceUrl from the latest successful load.
     */
    fun onFindOutMoreButton() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(sourceUrl))
        onNewIntent(AppIntent(intent, shouldFinishCurrentActivity = true))
    }

}
