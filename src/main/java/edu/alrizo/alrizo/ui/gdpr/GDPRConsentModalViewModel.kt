/*
 * Fetches the consent modal's text from a GraphQL repository as soon as the view model is built,
 * and turns it into a GDPRModalModel for the UI. The model carries a reference to onCTACallBack,
 * so a button press comes back here. There the choice sets the tracking flag, is saved as a
 * settings preference, and triggers a finish event. When the modal cannot be shown, because there
 * is no token or the request fails, tracking is turned off and the same finish event is emitted.
 * The fragment observes modalModel and finishActivity.
 */
package edu.alrizo.alrizo.ui.gdpr

import android.app.Application
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.data.model.graphql.AEMGDPRModalContent
import edu.alrizo.alrizo.data.model.graphql.GetAEMGDPRModalContent
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.request.GraphQLRequest
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.gdpr.models.GDPRModalModel
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.TealiumHelper
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class GDPRConsentModalViewModel @Inject constructor(
    application: Application,
    private val identityManager: IdentityManager,
    private val trackingManager: TrackingManager,
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {
    /**
     * Backing stream written only by a successful fetch; exposed read-only through modalModel.
     */
    private val _modalModel: MutableLiveData<GDPRModalModel> = MutableLiveData()
    val modalModel: LiveData<GDPRModalModel>
        get() = _modalModel
    /**
     * Passed to the model as the link target of the privacy policy text.
     */
    val privacyPolicyUrl = "https://www.healthsite.example/about-this-site/privacy-policy"
    /**
     * Each event wraps true; the fragment's observer finishes the activity on any emission,
     * whatever the wrapped value.
     */
    private val finishActivityEvent: MutableLiveData<SingleLiveEvent<Boolean>> = MutableLiveData()
    val finishActivity: LiveData<SingleLiveEvent<Boolean>>
        get() = finishActivityEvent

    init {
        // Runs at construction, so the request may finish before the fragment starts observing;
        // LiveData then delivers the latest value when the observer subscribes.
        getAEMGDPRModalContent()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun getAEMGDPRModalContent() {
        postLoadingStateLoading()
        val accessToken = identityManager.identity?.accessToken
        // Without an access token no request is sent; tracking is turned off and the screen closes
        // as it does on failure.
        accessToken?.let { token ->
            launch {
                when (val result = RepositoryProvider.graphQLRepository.postQueryAEMGDORModalContent(
                    token,
                    request = GraphQLRequest(GetAEMGDPRModalContent.MAIN.value)
                )
                ) {
                    is ResponseData.Success -> {

                        postLoadingStateLoadingComplete()

                        // The cast throws ClassCastException if the success value has another
                        // type.
                        val content = result.value as AEMGDPRModalContent
                        // Missing title or CTA labels become empty strings; for example, a null
                        // primaryCtaLabel gives a ctaPositiveLabel of "". The remaining texts are
                        // resource strings.
                        _modalModel.postValue(
                            GDPRModalModel(
                                title = content.dataConsentTitle ?: "",
                                body = VarArgResourceString(R.string.gdpr_modal_body_primary),
                                linkPrimer = VarArgResourceString(R.string.gdpr_modal_body_secondary),
                                hyperLinkPre = VarArgResourceString(R.string.gdpr_privacy_policy_pre),
                                hyperLink = VarArgResourceString(R.string.gdpr_privacy_policy_hyper),
                                hyperLinkPost = VarArgResourceString(R.string.gdpr_privacy_policy_post),
                                hyperLinkUri = privacyPolicyUrl,
                                ctaPositiveLabel = content.primaryCtaLabel ?: "",
                                ctaNegativeLabel = content.secondaryCtaLabel ?: "",
                                ::onCTACallBack
                            )
                        )
                    }

                    is ResponseData.Failure -> {
                        // Tracking is disabled when the consent text cannot be loaded, and then
                        // the screen closes.
                        TealiumHelper.updateEnabledFlag(getApplication(), false)
                        finishActivityEvent.value = SingleLiveEvent(true)
                    }
                }
            }
        } ?: run {
            postLoadingStateLoadingComplete()
            TealiumHelper.updateEnabledFlag(getApplication(), false)
            finishActivityEvent.value = SingleLiveEvent(true)
        }

    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun onCTACallBack(enabled: Boolean) {
        // The tracking flag takes the chosen value before the preference is saved.
        TealiumHelper.updateEnabledFlag(getApplication(), enabled)
        launch {
            savePreference(enabled)
        }
        // Set right after the save is launched, without waiting for it to complete.
        finishActivityEvent.value = SingleLiveEvent(true)
    }

    private suspend fun savePreference(enabled: Boolean) {
        // With no current identity nothing is saved, although the tracking flag was already
        // updated.
        currentIdentity.value?.run {
            RepositoryProvider.settingsRepository.updatePreference(accessToken, deviceId, sessionId, userId, enabled)
        }
    }
}
