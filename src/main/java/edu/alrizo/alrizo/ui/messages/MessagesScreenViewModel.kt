/*
 * Loads the messages page for the key held by the message navigation manager and exposes it as
 * screen-state LiveData, with loading, error and no-data states posted through the base view
 * model. loadData runs at construction and again after the user acts on the data-state view. It
 * skips the fetch when the key matches the last one loaded without a load error. A fetched result
 * becomes a header item plus quick-option cells sorted by sequence id, and clicks on either post a
 * launch path and a tracking event.
 */
package edu.alrizo.alrizo.ui.messages

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.data.model.graphql.MessagesScreenResult
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.navigation.FeatureNavigationKey
import edu.alrizo.alrizo.utility.navigation.FeaturePathId
import edu.alrizo.alrizo.utility.navigation.messages.MessageNavigationManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class MessagesScreenViewModel
@Inject constructor(
    application: Application,
    identityManager: IdentityManager,
    private val trackingManager: TrackingManager,
    private val messageNavigationManager: MessageNavigationManager
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {

    // Key of the last fetch started. It is cleared when the fetch returns null, so the next
    // loadData fetches again.
    private var lastNavigationKey: FeatureNavigationKey? = null

    private val _screenState = MutableLiveData<MessageScreenState>()

    val screenState: LiveData<MessageScreenState>
        get() = _screenState

    init { loadData() }

    // Runs inside the coroutine launched by loadData. A null result posts the error state and an
    // empty screen state.
    private suspend fun buildScreenState(key: FeatureNavigationKey) {
        val result = messageNavigationManager.getFeature(key)
        when {
            result == null -> {
                showDataStateError()
                _screenState.setValue(MessageScreenState())
                lastNavigationKey = null
            }
            result is MessagesScreenResult -> {
                val messages = result.messagePageMessages

                // A null or empty message list counts as no data rather than an error, so
                // lastNavigationKey is kept.
                if (!messages.isNullOrEmpty()) {
                    _screenState.value = MessageScreenState(result.createScreenData(), result.createQuickOptionCells())
                    postLoadingStateLoadingComplete()
                } else {
                    showNoDataFound()
                    _screenState.setValue(MessageScreenState())
                }
            }
        }
    }

    private fun showDataStateError() = postDataStateError()
    private fun showNoDataFound() = postNoDataFound()

    private fun trackScreenEvent(event: String, eventType: String, eventDetail: String) {
        val screenName = getTrackingString(R.string.screen_name_messages)
        trackingManager.trackEvent(screenName, getEventDetailMap(event, eventType, eventDetail))
    }

    // Retry from the data-state view: records the error through onOopsError, then reloads. A
    // failed fetch has cleared lastNavigationKey, so this reload fetches again.
    override fun dataStateUserAction(action: Int) {
        super.dataStateUserAction(action)
        onOopsError(getTrackingString(R.string.screen_name_messages), getTrackingString(R.string.event_detail_graphql_messages_page))
        loadData()
    }

    fun loadData() {
        postLoadingStateLoading()
        val key = messageNavigationManager.navigationKey as? FeatureNavigationKey
        // Same key already loaded without error: nothing to reload
        if (lastNavigationKey != null && lastNavigationKey == key && _dataStateObservable.value !is BaseViewModel.DataState.LoadError) {
            postLoadingStateLoadingComplete()
        } else {
            lastNavigationKey = key
            // When the navigation key is missing or is not a FeatureNavigationKey, no fetch is
            // launched.
            key?.let {
                launch { buildScreenState(it) }
            }
        }
    }

    // Items of any other type are ignored.
    fun onClick(item: Any) {
        when {
            item is QuickOptionCell -> onQuickOptionSelected(item)
            item is MessageScreenData -> navigateToFolders()
        }
    }

    // Null fields become empty strings.
    fun MessagesScreenResult.createScreenData() = MessageScreenData(secondaryTitle.orEmpty(), description.orEmpty(), displayTitle.orEmpty(), shortDescription.orEmpty())

    fun MessagesScreenResult.createQuickOptionCells(): List<QuickOptionCell>{
        // Unparseable or null sequence ids become 0. For example, "3", null, "x", "1" map to 3, 0,
        // 0, 1 and sort to 0, 0, 1, 3; sortedBy is stable, so the two zeros keep their list order.
        return messagePageMessages?.map { QuickOptionCell(it.displayTitle.orEmpty(), it.path.orEmpty(), it.sequenceId?.toIntOrNull() ?: 0)}
                        ?.sortedBy { it.sequenceId }
                        ?: emptyList()
    }

    fun navigateToFolders() {
        val eventName = getTrackingString(R.string.event_messages)
        val eventType = getTrackingString(R.string.event_type_messages_folders)
        val eventDetail = getTrackingString(R.string.event_detail_messages_folders)
        trackScreenEvent(eventName, eventType, eventDetail)
        _launchPath.postValue(SingleLiveEvent(FeaturePathId.MESSAGES.path))
    }

    fun trackQuickOptionSelected(optionTitle: String) {
        val screenName = getTrackingString(R.string.screen_name_messages)
        val eventType = getTrackingString(R.string.event_type_messages_quick_option)
        // The screen name doubles as the event name here, and the option title is the event
        // detail.
        trackingManager.trackEvent(screenName, getEventDetailMap(screenName, eventType, optionTitle))
    }

    fun onQuickOptionSelected(cell: QuickOptionCell){
        // The cell's own path is launched first, then the selection is tracked.
        _launchPath.postValue(SingleLiveEvent(cell.path))
        trackQuickOptionSelected(cell.optionTitle)
    }
}
