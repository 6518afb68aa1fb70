/*
 * Fetches the HTML content of one FAQ entry and exposes it, the entry's title, a loading flag and
 * an error flag as LiveData for a screen to observe. The constructor starts loadData in a
 * coroutine, and reload starts it again. Each run builds a ContentRequest from the item's id and
 * category id, passes it with a callback listener to DataHelper and calls attemptRequest. The
 * listener sets loading to true on start and false on end. On success it posts the first page's
 * HTML and the item's name and clears the error flag; a null response or a failure sets the error
 * flag.
 */
package edu.alrizo.alrizo.ui.request.faqdetail

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import edu.alrizo.library.datahelper.DataHelper
import edu.alrizo.library.interfaces.WebServiceRequestListener
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.model.daily.PackageItem
import edu.alrizo.alrizo.model.request.content.ContentRequest
import edu.alrizo.alrizo.model.response.ContentResponse
import edu.alrizo.alrizo.ui.BaseViewModel
import kotlinx.coroutines.launch

class FrequentlyAskedQuestionsDetailViewModel(
    application: Application,
    identity: Identity?,
    patient: Patient?,
    private val faqItem: PackageItem
) : BaseViewModel(application, identity, patient) {

    private var loading = MutableLiveData<Boolean>()
    internal val faqTitle = MutableLiveData<String>()
    internal val html = MutableLiveData<String>()
    internal val showErrorView = MutableLiveData<Boolean>()

    init {
        launch { loadData(application) }
    }

    override suspend fun loadData(application: Application) {
        val url = Urls.McAppUrl.get(Urls.McAppUrl.CONTENT_DETAIL)
        // The item id and its category id identify which FAQ entry's content is requested.
        val request = ContentRequest("MyAlriZo", url, faqItem.id, faqItem.category.id)
        val listener: WebServiceRequestListener<ContentResponse?> = object : WebServiceRequestListener<ContentResponse?> {
            override fun onRequestStarted() {
                // postValue queues the update for the main thread, so these callbacks work
                // whichever thread calls them.
                loading.postValue(true)
            }

            override fun onRequestSuccess(contentResponse: ContentResponse?) {
                if (contentResponse != null) {
                    // Only the first page is shown. If content or pages is null, or pages is
                    // empty, null is posted, so observers of html must accept null.
                    html.postValue(contentResponse.content?.pages?.firstOrNull()?.htmlElmentWithMarginAndPaddingRemoved)
                    // The title is posted only on success, so it stays unset until content
                    // arrives.
                    faqTitle.postValue(faqItem.name)
                    showErrorView.postValue(false)
                } else {
                    // A null body is handled like a failed request, so the screen shows the error
                    // view instead of blank content.
                    onRequestFailure(null)
                }
            }

            override fun onRequestFailure(contentResponse: ContentResponse?) {
                showError()
            }

            override fun onRequestCancelled() {
                // no-op
            }

            override fun onRequestEnded() {
                loading.postValue(false)
            }
        }

        // The access token is null when no identity is current, and the empty spread array passes
        // no extra values.
        DataHelper(
            application,
            ContentResponse::class.java,
            request,
            listener,
            currentIdentity.value?.accessToken, "",
            *emptyArray<Int>()
        ).attemptRequest()
    }

    private fun showError() {
        this.showErrorView.postValue(true)
    }

    fun getHtml(): LiveData<String> {
        return html
    }

    fun getFaqTitle(): LiveData<String> {
        return faqTitle
    }

    fun getShowErrorView(): LiveData<Boolean> {
        return showErrorView
    }


    fun isLoading(): LiveData<Boolean> {
        return loading
    }

    /**
     * Earlier values are not cleared first, so the last html and title stay posted until the new
     * result replaces them.
     */
    internal fun reload() {
        launch { loadData(getApplication()) }
    }
}
