/*
 * Fetches the FAQ list from a web service and exposes it as LiveData that a list screen renders. A
 * load starts in init and again when the retry row is tapped, and loadingInProgress keeps two
 * requests from overlapping. The request callbacks post, in turn, a one-element Unit list while
 * loading, then either the FAQ entries or a single EmptyListItem carrying a retry action.
 * itemSelected turns a tapped PackageItem into a detail-screen intent event.
 */
package edu.alrizo.alrizo.ui.request.faqlist

import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import edu.alrizo.library.datahelper.DataHelper
import edu.alrizo.library.interfaces.WebServiceRequestListener
import edu.alrizo.library.model.request.BaseRequest
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.model.EmptyListItem
import edu.alrizo.alrizo.model.daily.PackageItem
import edu.alrizo.alrizo.model.response.FrequentlyAskedQuestionsResponse
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.request.faqdetail.FrequentlyAskedQuestionsDetailActivity
import edu.alrizo.alrizo.utility.SingleLiveEvent
import com.alrizo.patient.R
import kotlinx.coroutines.launch

class FrequentlyAskedQuestionsListViewModel(
		application: Application,
		identity: Identity?,
		patient: Patient?,
		var listItems: List<Any>
) : BaseViewModel(application, identity, patient) {


    /**
     * Set before a request starts and cleared only in onRequestEnded; while it is true, loadData
     * does nothing.
     */
    private var loadingInProgress: Boolean = false
    private val _isDataFound: MutableLiveData<Boolean> = MutableLiveData()
    private val _adapterItems = MutableLiveData<List<Any>>()
    /**
     * Each intent is wrapped in SingleLiveEvent so the observer can check whether it has already
     * been handled.
     */
    private val _launchDetail = MutableLiveData<SingleLiveEvent<Intent>>()

    val isDataFound: LiveData<Boolean>
        get() = _isDataFound
    val adapterItems: LiveData<List<Any>>
        get() = _adapterItems
    val launchDetail: LiveData<SingleLiveEvent<Intent>>
        get() = _launchDetail

    init {
        // Loads on the view model's coroutine scope as soon as the instance is built.
        launch {
            loadData(application)
        }
    }

    /**
     * Item types other than PackageItem and EmptyListItem are ignored, and so is an EmptyListItem
     * whose action is not R.string.retry.
     */
    fun itemSelected(item: Any) {
        when (item) {
            is PackageItem -> _launchDetail.postValue(SingleLiveEvent(Intent(getApplication<Application>(), FrequentlyAskedQuestionsDetailActivity::class.java).putExtra("PACKAGE_ITEM", item)))
            is EmptyListItem -> when (item.action) {
                // A retry tapped while a load is still running has no effect, because of the guard
                // in loadData.
                R.string.retry -> launch {
                    loadData(getApplication<Application>())
                }
            }
        }
    }

    /**
     * Builds a GET request for the FAQ_LIST URL and hands DataHelper a listener that turns each
     * request stage into a new adapterItems value.
     */
    override suspend fun loadData(application: Application) {
        if (!loadingInProgress) {

            loadingInProgress = true

            val supportListUrl = Urls.McAppUrl.get(Urls.McAppUrl.FAQ_LIST)
            val request = BaseRequest("MyAlriZo", supportListUrl, "GET", false)

            // The access token is taken from the current identity and is null when no identity is
            // set.
            val dataHelper = DataHelper(application, FrequentlyAskedQuestionsResponse::class.java, request, object : WebServiceRequestListener<FrequentlyAskedQuestionsResponse> {
                override fun onRequestStarted() {

                    // postValue is used because it may be called from any thread.
                    this@FrequentlyAskedQuestionsListViewModel._isDataFound.postValue(false)

                    val loading = arrayListOf<Any>()
                    // For the duration of the request the list holds just this single Unit
                    // element.
                    loading.add(Unit)

                    this@FrequentlyAskedQuestionsListViewModel._adapterItems.postValue(loading)
                }

                override fun onRequestCancelled() {

                }

                override fun onRequestEnded() {
                    // Clearing the flag here is what allows a later retry to start a new request.
                    loadingInProgress = false
                }

                override fun onRequestFailure(response: FrequentlyAskedQuestionsResponse?) {
                    val error = arrayListOf<Any>()
                    // The error row carries R.string.retry as its action, which itemSelected
                    // matches to reload the data.
                    error.add(EmptyListItem(R.drawable.alrizo_universal_patient_icon_requestappt, R.string.fragment_patient_home_error_retrieving_data_title, null, null, R.string.retry))

                    this@FrequentlyAskedQuestionsListViewModel._adapterItems.postValue(error)

                    // Also reports the failure with the screen name and the error title.
                    trackTechnicalError(getTrackingString(R.string.screen_name_patient_appointment_scheduling_faq), getTrackingString(R.string.fragment_patient_home_error_retrieving_data_title))
                }

                override fun onRequestSuccess(response: FrequentlyAskedQuestionsResponse?) {
                    when {
                        response != null -> {

                            listItems = response.faqList as List<Any>

                            // The entries are copied into a new list, so the posted value is a
                            // separate object from listItems.
                            val displayItems = arrayListOf<Any>()
                            displayItems.addAll(listItems)

                            this@FrequentlyAskedQuestionsListViewModel._adapterItems.postValue(displayItems)
                        }
                        else -> onRequestFailure(null)
                    }
                }
            }, currentIdentity.value?.accessToken, "")

            dataHelper.attemptRequest()
        }
    }
}
