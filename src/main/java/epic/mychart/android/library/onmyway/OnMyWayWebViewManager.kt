package epic.mychart.android.library.onmyway

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.ContextProvider
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType

/**
 * Web view manager for showing the OnMyWay web content. This class stops monitoring for appointments when we stop
 * tracking.
 */
class OnMyWayWebViewManager : MyChartWebViewFragmentManager() {
    override fun onWebViewWillClose(
        fragment: MyChartWebViewFragment,
        onActionCompleteListener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?
    ) {
        // Monitoring is switched off before the base close runs, so leaving the OnMyWay view
        // always ends appointment location tracking.
        AppointmentLocationManager.setMonitoringStarted(false)
        // The listener is passed through unchanged so the base class can signal when its close
        // action finishes.
        super.onWebViewWillClose(fragment, onActionCompleteListener)
    }

    companion object {
        /**
         * Creates an intent for launching the web view fragment displaying the OnMyWay feature.
         *
         * @param context The current context.
         * @param parameters Parameters passed to the web view.
         * @return An intent for launching the web view fragment displaying the OnMyWay feature.
         */
        @JvmStatic
        fun createIntent(context: Context, parameters: List<Parameter>): Intent {
            // Builds the user context from the first user of the current session context; this
            // throws if the session has no context, organization or user list, or an empty user
            // list.
            val userContext = ContextProvider.get().getContext(
                ContextProvider.get().context!!.organization!!, ContextProvider.get().context!!.users!![0]
            )
            // The patient context may come back null for a proxy or inactive patient and is passed
            // on as is, unlike the user context, which is forced non-null below.
            val patientContext = ContextProvider.get().getContext(
                WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), ProxyUser.getActivePatient()
            )
            // The fragment gets a new manager instance each time, so the close handling above
            // applies to every launch.
            return ComponentActivity.makeIntent(
                context,
                MyChartWebViewFragment.newInstance(
                    MyChartWebArgs(
                        userContext!!,
                        patientContext,
                        "OnMyWay",
                        parameters,
                        PEOrganizationInfo()
                    ),
                    OnMyWayWebViewManager(),
                    BaseFeatureType.ONMYWAY.getName(context),
                    MyChartWebViewFragment.ButtonStyle.CLOSE,
                    true
                )
            )
        }
    }
}
