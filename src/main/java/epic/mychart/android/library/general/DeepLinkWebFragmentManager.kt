/*
 * Wraps a web-portal deep link for a web view fragment manager and keeps it only when it is a
 * custom scheme link. The link's URL is written into the inherited args under DEEPLINK_URL_KEY so
 * that setArgs can rebuild the link from a bundle later. The two IRemoteOrganizationSupport
 * overrides map the link's normalized feature to a MyChartActivityIdentifiers value and check it
 * against fixed lists to decide local launch and support.
 */
package epic.mychart.android.library.general

import android.os.Bundle

import androidx.compose.runtime.internal.StabilityInferred

import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager

//region Classes

@StabilityInferred(parameters = 0)
class DeepLinkWebFragmentManager(link: WebPortalDeepLink?) : MyChartWebViewFragmentManager(), IRemoteOrganizationSupport
{

    //region Companion Members
    
    companion object
    {
        /**
         * The key to store the deepLink URL allowing args to setup successfully.
         */
        private const val DEEPLINK_URL_KEY = "KEY_DEEPLINK_URL"
    }
    
    //endregion
    
    //region Members

    private var deepLink: WebPortalDeepLink? = link
    
    //endregion
    
    //region Constructors
    
    init
    {
        // Only custom scheme links are kept
        if (link != null && !link.isCustomSchemeLink())
        {
            // Any other kind of link is dropped here, so null is stored in args and both H2G
            // checks below fall back to their defaults.
            deepLink = null
        }
        // Both secondary constructors reach this block through the primary constructor, so args
        // always gets this key, possibly with a null value.
        args.putString(DEEPLINK_URL_KEY, deepLink?.url)
    }
    
    constructor(url: String) : this(WebPortalDeepLink(url))
    
    constructor() : this("")
    
    //endregion
    
    //region IRemoteOrganizationSupport
    
    private val unsupportedActivities: List<MyChartActivityIdentifiers> = listOf(MyChartActivityIdentifiers.ACCOUNT_DEACTIVATION, MyChartActivityIdentifiers.DOCUMENT_HUB)
    // Only IMPLANTS launches locally, while ACCOUNT_DEACTIVATION and DOCUMENT_HUB are reported as
    // unsupported.
    private val localActivities: List<MyChartActivityIdentifiers> = listOf(MyChartActivityIdentifiers.IMPLANTS)

    override fun launchesH2GContextLocally(): Boolean
    {
        // A recognised feature returns its list membership directly, so any identifier other than
        // IMPLANTS gives false. A null link or an unrecognised feature defers to the interface
        // default.
        deepLink?.let { nullLink ->
            MyChartActivityIdentifiers.getEnum(nullLink.getNormalizedFeature())?.let { nullIdentifiers ->
                return localActivities.contains(nullIdentifiers)
            }
        }
        return super<IRemoteOrganizationSupport>.launchesH2GContextLocally()
    }

    override fun supportsH2GLaunchContext(): Boolean
    {
        // Starts as supported, so a null link or an unrecognised feature yields true, and only a
        // listed identifier turns it false.
        var result = true
        deepLink?.let { nullLink ->
            MyChartActivityIdentifiers.getEnum(nullLink.getNormalizedFeature())?.let { nullIdentifiers ->
                result = !unsupportedActivities.contains(nullIdentifiers)
            }
        }
        return result
    }
    
    //endregion
    
    override fun setArgs(args: Bundle?)
    {
        super.setArgs(args)
    
        if (args != null)
        {
            // A missing key or null value leaves the current link as it is. A present URL is
            // rebuilt without repeating the custom scheme check from init.
            args.getString(DEEPLINK_URL_KEY)?.let { url ->
                deepLink = WebPortalDeepLink(url)
            }
        }
    }
}

//endregion
