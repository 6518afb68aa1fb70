/*
 * Decides how account-settings web views react to deep links and to being detached. A link whose
 * lowercased URL contains the JUMP_TO_MYCHART_CENTRAL feature string closes the view. When the
 * view detaches, it broadcasts a refresh and reloads web views before the base class finishes.
 */
package epic.mychart.android.library.accountsettings

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import java.util.Locale

/**
 * An [MyChartWebViewFragmentManager] that handles web views for use in the account settings page.
 */
open class AccountSettingsWebViewManager : MyChartWebViewFragmentManager() {

    override fun deepLinkRequestsClose(deepLink: IDeepLink): Boolean {
        // Only the URL is lowercased with Locale.ROOT, so the feature string is matched exactly as
        // it is defined.
        val url = deepLink.url.lowercase(Locale.ROOT)
        val knowledgeNetworkFeature = DeepLinkFeatureIdentifier.JUMP_TO_MYCHART_CENTRAL.featureString
        if (url.contains(knowledgeNetworkFeature)) {
            return true
        }
        // Other links fall back to the base class's decision.
        return super.deepLinkRequestsClose(deepLink)
    }

    override fun onDetach(fragment: MyChartWebViewFragment) {
        val context = fragment.context
        // The refresh steps run only while the fragment still has a context, but the base onDetach
        // always runs.
        if (context != null) {
            BroadcastManager.sendLocalBroadcast(context, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS")
            WebViewUtil.reloadWebViews(context)
        }
        super.onDetach(fragment)
    }
}
