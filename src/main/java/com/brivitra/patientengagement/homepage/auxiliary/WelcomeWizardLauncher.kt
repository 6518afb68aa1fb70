package com.brivitra.patientengagement.homepage.auxiliary

import android.content.Context
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webservice.IWebService
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.homepage.auxiliary.webservice.GeneratedIsWelcomeWizardRequiredWebServiceAPI
import com.brivitra.patientengagement.homepage.auxiliary.webservice.IsWelcomeWizardRequiredResponse
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Helper used for launching Welcome Wizard actions throughout Home Page.
 */
internal object WelcomeWizardLauncher {

    /**
     * Checks whether or not the Welcome Wizard should be launched.  If so, it notifies [context] that it should be
     * launched so that the UI can take any further action.  Async.
     * @param coroutineScope The [CoroutineScope] instance to use for checking whether or not the Welcome Wizard needs
     * to be launched.
     */
    @JvmStatic
    fun startWelcomeWizardCheck(coroutineScope: CoroutineScope, context: Context) {
        // Runs on whatever dispatcher the caller's scope uses; the thread switches happen inside,
        // and cancelling the scope stops the check.
        coroutineScope.launch {
            launchWizardIfRequired(context)
        }
    }

    /**
     * Sends a local broadcast on the main thread if the Welcome Wizard needs to be launched.
     */
    private suspend fun launchWizardIfRequired(context: Context) {
        // When the wizard isn't required, nothing is broadcast, so listeners get no signal at all
        // rather than a negative one.
        val shouldLaunchWizard: Boolean = isWelcomeWizardRequired()
        if (!shouldLaunchWizard) {
            return
        }
        // The broadcast is posted from the main thread, since the check itself runs on the IO
        // dispatcher.
        withContext(Dispatchers.Main) {
            BroadcastManager.sendLocalBroadcast(context, "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED")
        }
    }

    /**
     * Checks whether or not the Welcome Wizard is required for the current user. Suspending.
     */
    private suspend fun isWelcomeWizardRequired(): Boolean {
        return withContext(Dispatchers.IO) {
            val organization: IPEOrganization? = ContextProvider.get().context?.organization
            // A null organization counts as the feature being unavailable, so the check returns
            // false without a request.
            val myChartCentralEnabled: Boolean = organization?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) == true
            val myChartCentralDtcEnabled: Boolean = organization?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL_DTC) == true
            // The request is only made when MYCHART_CENTRAL is on and MYCHART_CENTRAL_DTC is off;
            // every other combination skips it.
            if (myChartCentralEnabled && !myChartCentralDtcEnabled) {
                val currentUser: IPEUser? = ContextProvider.get().context?.users?.firstOrNull()
                // If no user context can be built for this organization and user, the check ends
                // as not required.
                val currentUserContext: UserContext = ContextProvider.get().getContext(organization, currentUser) ?: return@withContext false
                // Suspends until one of the two listeners resumes the continuation, bridging the
                // callback-based web service into a Boolean result.
                return@withContext suspendCoroutine<Boolean> { continuation ->
                    (GeneratedIsWelcomeWizardRequiredWebServiceAPI.getApi().buildRequest(currentUserContext) as IWebService<IsWelcomeWizardRequiredResponse>)
                            .setCompleteListener(object : OnWebServiceCompleteListener<IsWelcomeWizardRequiredResponse> {
                                override fun onWebServiceComplete(result: IsWelcomeWizardRequiredResponse?) {
                                    // A null response is read as not required.
                                    val wwRequired: Boolean = result?.isWelcomeWizardRequired() ?: false
                                    continuation.resume(wwRequired)
                                }
                            })
                            .setErrorListener(object : OnWebServiceErrorListener {
                                // Any failure resolves to false so the caller never hangs waiting
                                // for a result.
                                override fun onWebServiceError(errors: WebServiceFailedException?) {
                                    // if web service fails, don't show WW
                                    continuation.resume(false)
                                }
                            })
                            .run()
                }
            } else {
                return@withContext false
            }
        }
    }

}
