/*
 * Runs the outpatient conversation web view for one messaging mode and records the mode and an
 * external flag in the args bundle. setArgs restores these values after a rebuild. Each web HTTP
 * request passes through onEpicHttpRequest. There toH2GDeepLink renames the remoteOrgId query
 * parameter to h2g_org_id before the superclass handles the link. The external flag also decides
 * whether the H2G context is launched locally.
 */
package com.brivitra.patientengagement.messaging

import android.net.Uri
import android.os.Bundle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import java.util.Locale

/**
 * Web fragment manager for outpatient conversations.
 *
 * Covers conversation list, details, compose and other modes.
 */
open class OutpatientConversationWebViewFragmentManager : MyChartWebViewFragmentManager {

    private var messagingMode: MessagingMode? = null
    private var isExternal = false

    constructor() : super() {
        // With no arguments the bundle holds a null mode and false.
        args.putParcelable(messagingModeKey, messagingMode)
        args.putBoolean(isExternalKey, this.isExternal)
    }

    @JvmOverloads
    constructor(messagingMode: MessagingMode?, isExternal: Boolean = false) : super() {
        this.messagingMode = messagingMode
        this.isExternal = isExternal
        args.putParcelable(messagingModeKey, this.messagingMode)
        args.putBoolean(isExternalKey, this.isExternal)
    }

    override fun launchesH2GContextLocally(): Boolean {
        // The context launches locally unless the conversation was marked external.
        return !isExternal
    }

    override fun supportsH2GLaunchContext(): Boolean {
        return true
    }

    /**
     * Example: a link ending in ?remoteOrgId=5&x=1 becomes ?h2g_org_id=5&x=1. If the deep link API
     * is unavailable or parsing returns null, the link passes through unchanged.
     */
    private fun toH2GDeepLink(deepLink: IDeepLink): IDeepLink {
        val deepLinkApi = ComponentAPIProvider.get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)
                ?: return deepLink
        val uri = Uri.parse(deepLink.url) ?: return deepLink
        return deepLinkApi.constructDeepLinkFromUri(uri.replaceQueryParameter("remoteOrgId", "h2g_org_id"))
    }

    private fun Uri.replaceQueryParameter(parameterName: String, replacementName: String): Uri {
        // Inside run the receiver is the builder, but queryParameterNames and getQueryParameter
        // read the original Uri. So clearing the builder's query does not lose the names and
        // values being copied.
        return buildUpon().run {
            clearQuery()
            queryParameterNames.forEach { queryParameterName ->
                val originalValue = getQueryParameter(queryParameterName)
                val replacedQueryParameterName =
                        if (queryParameterName.lowercase(Locale.ROOT) == parameterName.lowercase(Locale.ROOT)) {
                            replacementName
                        } else {
                            queryParameterName
                        }
                // Only the name changes; the original value is appended under it.
                appendQueryParameter(replacedQueryParameterName, originalValue)
            }
            build()
        }
    }

    override fun onEpicHttpRequest(myChartWebViewFragment: MyChartWebViewFragment, deepLink: IDeepLink, initiatingOrganization: PEOrganizationInfo?) {
        val replacedDeepLink = toH2GDeepLink(deepLink)

        // The superclass always receives the rewritten link, or the original when no rewrite was
        // possible.
        super.onEpicHttpRequest(myChartWebViewFragment, replacedDeepLink, initiatingOrganization)
    }

    override fun setArgs(args: Bundle?) {
        super.setArgs(args)
        (args?.getParcelableCompat(messagingModeKey, MessagingMode::class.java))?.also {
            // The mode is replaced only when the bundle holds one.
            this.messagingMode = it
        }

        args?.also {
            // isExternal is read from any non-null bundle and falls back to false when the key is
            // absent.
            isExternal = args.getBoolean(isExternalKey)
        }
    }

    companion object {
        /**
         * Bundle keys shared by the constructors and setArgs.
         */
        private const val isExternalKey = "KEY_IS_EXTERNAL"
        private const val messagingModeKey = "KEY_MESSAGING_MODE"
    }
}
