/*
 * Loads the prelogin COVID status behind a restricted-access login and reports each step to a
 * listener through loadingStatus. Construction starts loginWithRestrictedAccess, which sets
 * LOADING, asks the authentication component for a restricted token and, in its onLogin callback,
 * checks access with the infection control component. When access is allowed, fetchCovidStatus
 * loads the status from CovidStatusSource as LiveData that this model observes, so results arrive
 * through onChanged and setCovidStatus. Every assignment to loadingStatus calls changeListener,
 * including the LOADING set during construction, so the listener can be called before the
 * constructor returns.
 */
package com.brivitra.patientengagement.infectioncontrol.models

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.infectioncontrol.R

internal class PreloginCovidStatusModel(
    application: Application,
    private val lifecycleOwner: LifecycleOwner,
    private val covidStatusViewModel: CovidStatusSource,
    private val phonebookEntry: IPEPhonebookEntry,
    private val theme: IPETheme,
    private var changeListener: StatusChangeListener
) : LiveModel(application), Observer<CovidStatus?> {

    /**
     * Set only when the access check refuses access; it stops setChangeListener from retrying the
     * login after a failure.
     */
    private var accessLost = false

    /**
     * Stays Default until onLogin supplies the token type, which is then passed to both loadStatus
     * and refreshStatus.
     */
    private var tokenType = TokenType.Default
    private var patientContext: PatientContext? = null
    private var covidStatus: CovidStatus? = null
    /**
     * Set from onError text or the lost-access string; reset does not clear it.
     */
    var statusMessage: String? = null
        private set

    /**
     * Obtained and observed once; later fetches call refreshStatus instead, so no second observer
     * is registered.
     */
    private var covidStatusLiveData: LiveData<CovidStatus>? = null

    /**
     * The setter notifies on every assignment, even when the new value equals the old one.
     */
    override var loadingStatus: LoadingStatus = LoadingStatus.UNSPECIFIED
        set(value) {
            field = value
            changeListener.onStatusChanged()
        }

    init {
        loginWithRestrictedAccess()
    }

    fun getCovidStatus(): CovidStatus? {
        return covidStatus
    }

    /**
     * A null value yields FAILURE but keeps any earlier status, so getCovidStatus can still return
     * the previous result.
     */
    fun setCovidStatus(value: CovidStatus?) {
        if (value != null) {
            covidStatus = value
            loadingStatus = LoadingStatus.SUCCESS
        } else {
            loadingStatus = LoadingStatus.FAILURE
        }
    }

    fun getPatientContext(): PatientContext? {
        return patientContext
    }

    /**
     * Swapping the listener retries the login only after a failed load that was not an access
     * refusal.
     */
    fun setChangeListener(changeListener: StatusChangeListener) {
        this.changeListener = changeListener
        if (loadingStatus == LoadingStatus.FAILURE && !accessLost) {
            loginWithRestrictedAccess()
        }
    }

    override fun onChanged(status: CovidStatus?) {
        setCovidStatus(status)
    }

    fun isUserTimedOut(): Boolean {
        // A null patient context or user makes this false, as does a missing status.
        return covidStatus != null && patientContext?.user?.isTimeout == true
    }

    /**
     * Clearing the cached status stops fetchCovidStatus from reporting SUCCESS at once; the
     * existing LiveData is kept, so the next fetch refreshes it.
     */
    fun reset() {
        covidStatus = null
        patientContext = null
        loginWithRestrictedAccess()
    }

    private fun fetchCovidStatus() {
        val patientContext = patientContext
        if (patientContext == null) {
            loadingStatus = LoadingStatus.FAILURE
            return
        }

        // A status already cached counts as success without another request.
        if (covidStatus != null) {
            loadingStatus = LoadingStatus.SUCCESS
            return
        } else if (covidStatusLiveData != null) {
            // The LiveData is already observed, so the refreshed value reaches onChanged.
            covidStatusViewModel.refreshStatus(patientContext, tokenType)
        } else {
            covidStatusLiveData = covidStatusViewModel.loadStatus(patientContext, tokenType)
            covidStatusLiveData!!.observe(lifecycleOwner, this)
        }
    }

    private fun loginWithRestrictedAccess() {
        loadingStatus = LoadingStatus.LOADING

        val authComponent = ComponentAPIProvider.componentAPIProvider.get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
        val infectionControlApi = ComponentAPIProvider.componentAPIProvider.get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI::class.java)
        // If either component is unavailable, the load fails with no status message.
        if (authComponent == null || infectionControlApi == null) {
            loadingStatus = LoadingStatus.FAILURE
            return
        }

        authComponent.loginWithRestrictedAccessToken(getApplication<Application>(), RestrictedAccessTokenType.PreloginCovidStatus, phonebookEntry, theme, object : IAuthenticationComponentAPI.IRestrictedAccessTokenLoginListener {
            override fun onLogin(
                patientContext: PatientContext,
                tokenType: TokenType
            ) {
                // Stored before the access check because the refusal branch reads it back through
                // getPatientContext.
                this@PreloginCovidStatusModel.patientContext = patientContext
                this@PreloginCovidStatusModel.tokenType = tokenType

                val result = infectionControlApi.hasAccessForPreloginCovidStatus(patientContext)
                if (result == ComponentAccessResult.ACCESS_ALLOWED) {
                    fetchCovidStatus()
                } else {
                    // On refusal the restricted token is removed from the device and server, and
                    // accessLost blocks automatic retries.
                    authComponent.removeRestrictedAccessTokenFromDeviceAndServer(RestrictedAccessTokenType.PreloginCovidStatus, getPatientContext())
                    statusMessage = getApplication<Application>().getString(R.string.wp_infection_control_prelogin_covid_lost_access)
                    accessLost = true
                    loadingStatus = LoadingStatus.FAILURE
                }
            }

            override fun onError(errorMessage: String?) {
                statusMessage = errorMessage
                loadingStatus = LoadingStatus.FAILURE
            }
        })
    }

    interface StatusChangeListener {
        fun onStatusChanged()
    }
}
