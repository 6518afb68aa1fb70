/*
 * Configures the Track My Health web view with Health Connect parameters and reacts to its events.
 * Two broadcasts can reload the page: app foregrounding reloads it only on the connection-details
 * page, and a successful background sync always reloads it. Deep links for Health Connect
 * onboarding are run through DeepLinkManager with the fragment passed in, and all other deep links
 * go to the base handling. When the HEALTH_LINKS feature is enabled, each page start asks a
 * TrackMyHealthWebViewFragment to begin data linking.
 */
package epic.mychart.android.library.trackmyhealth.supportclasses

import android.content.Context

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter

import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.WebPortalDeepLink
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.trackmyhealth.fragments.TrackMyHealthWebViewFragment

/**
 * The [MyChartWebViewFragmentManager] for Track My Health
 */
class TrackMyHealthFragmentManager : MyChartWebViewFragmentManager() {
    companion object {
        @JvmStatic
        fun parametersFor(context: Context): List<Parameter> {
            // The platform value below uses the enum's ordinal, so reordering the SDK status
            // constants would change the number sent.
            val healthConnectStatus = HealthConnectUtils.getSdkStatus(context)
            // The platform value comes from the Health Connect SDK status, sent as its number
            // in text form.
            val deviceStatus = Parameter("devicePlatform", healthConnectStatus.ordinal.toString())
            // Boolean.toString gives the text "true" or "false".
            val healthConnectAvailable = Parameter("healthConnectAvailable", HealthConnectUtils.isHealthConnectEnabled(context).toString())
            return mutableListOf(deviceStatus, healthConnectAvailable)
        }
    }


    override fun getBroadcastActionsToReceive(): List<String> =
        listOf(
            "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED",
            "BACKGROUND_SYNC_SUCCEEDED"
        )

    override fun onBroadcastReceived(
        fragment: MyChartWebViewFragment,
        action: String?
    ) {
        when (action) {
            "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED" -> {
                // Only refresh the page if we are on the connection details page
                val url = fragment.currentUrl
                // The path match ignores case; a null URL or path compares unequal to true, so no
                // reload happens.
                if (url?.path?.contains("app/track-my-health/connection-details", true) == true) {
                    fragment.reload()
                }
            }
            "BACKGROUND_SYNC_SUCCEEDED" -> {
                fragment.reload()
            }
        }
    }

    override fun onEpicHttpRequest(
        fragment: MyChartWebViewFragment,
        deepLink: IDeepLink,
        organizationForDeepLink: PEOrganizationInfo?
    ) {
        // Without an attached context the request is dropped, and the base handler is not called
        // either.
        val context = fragment.context ?: return
        // The safe cast sends any other deep link type to the base handler, and it also makes the
        // cast on the next line certain to succeed.
        if ((deepLink as? WebPortalDeepLink)?.featureType == BaseFeatureType.HEALTH_CONNECT_ONBOARDING) {
            DeepLinkManager.Companion.executeDeepLinkForResult(context, deepLink as WebPortalDeepLink, 9791, fragment)
        } else {
            super.onEpicHttpRequest(fragment, deepLink, organizationForDeepLink)
        }
    }

    override fun onPageStarted(fragment: MyChartWebViewFragment, url: String) {
        super.onPageStarted(fragment, url)
        // This runs on every page start, reloads included, so data linking may be started more
        // than once per fragment.
        if (BaseFeatureType.HEALTH_LINKS.isFeatureEnabled) {
            (fragment as? TrackMyHealthWebViewFragment)?.startDataLinking()
        }
    }
}
