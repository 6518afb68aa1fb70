/*
 * Adds the current encounter's identifier to after-visit-summary PDF requests made from a web
 * view, and clears a feature badge when a page finishes loading. The companion factory stores the
 * encounter context in the args bundle, and onCreateView reads it back into a field. The factory
 * must be used, and onCreateView must run, before the request and page-finished overrides can see
 * a non-null context. All other requests pass through to the base manager unchanged.
 */
package com.brivitra.patientengagement.visits

import android.os.Bundle

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.EncounterContext

class AvsPdfWebViewManager : MyChartWebViewFragmentManager() {
    private var encounterContext: EncounterContext? = null

    override fun onCreateView(fragment: MyChartWebViewFragment) {
        super.onCreateView(fragment)
        // The key must match the one the companion factory writes; a manager built any other way
        // leaves the context null.
        encounterContext = args.getParcelable("KEY_ENCOUNTER_CONTEXT")
    }

    override fun onEpicHttpRequest(fragment: MyChartWebViewFragment, deepLink: IDeepLink, organizationInfo: PEOrganizationInfo?) {
        if (deepLink.url.contains("epichttp://avs-pdf", true)) {
            val updatedURLString = deepLink.url + "&nowEncounterCSN=" + encounterContext?.encounter?.identifier
            val updatedDeepLink = deepLink.copyWithNewUrl(updatedURLString)
            super.onEpicHttpRequest(fragment, updatedDeepLink, organizationInfo)
        } else {
            super.onEpicHttpRequest(fragment, deepLink, organizationInfo)
        }
    }

    override fun onPageFinished(fragment: MyChartWebViewFragment) {
        super.onPageFinished(fragment)
        // The badge is cleared only when an encounter context was supplied; if the MyChartNow
        // component API is not available, the safe call skips it.
        encounterContext?.let {
            ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)
                    ?.invalidateFeatureBadge(fragment.context, it, "WB_AVS")
        }
    }

    companion object {
        fun createWithEncounterContext(encounterContext: EncounterContext?): AvsPdfWebViewManager {
            val args = Bundle()
            args.putParcelable("KEY_ENCOUNTER_CONTEXT", encounterContext)
            return AvsPdfWebViewManager().apply {
                this.args = args
            }
        }
    }
}
