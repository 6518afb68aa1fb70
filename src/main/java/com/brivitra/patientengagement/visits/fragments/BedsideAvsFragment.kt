/*
 * Loads the bedside after-visit summaries for one encounter and shows them in a child container.
 * The number of returned attachments picks the screen: exactly one opens an AvsPdfFragment with
 * this fragment as its failure callback, more than one opens a web view list, and none closes the
 * screen. Every failure, whether a request error, an empty result or a failed transaction, goes
 * through onVisitsUpdated, which shows a server error toast and asks the nearest component host to
 * close. onResume reloads the web view when the list screen is in use.
 */
package com.brivitra.patientengagement.visits.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.visits.AvsPdfWebViewManager
import com.brivitra.patientengagement.visits.R
import com.brivitra.patientengagement.visits.VisitsWebServiceProvider
import com.brivitra.patientengagement.visits.models.GetBedsideAfterVisitSummariesResponse
import com.brivitra.patientengagement.visits.models.VisitsUpdateListener

class BedsideAvsFragment : Fragment(), VisitsUpdateListener {
    /**
     * Read from the arguments in onCreate. It is passed to the summary request and to whichever
     * child screen is built.
     */
    private var encounterContext: EncounterContext? = null
    /**
     * Set only in the multi-summary branch. onResume uses it to reload that web view.
     */
    private var webFragment: MyChartWebViewFragment? = null
    /**
     * Assigned in onCreateView before the request starts, so the response callbacks can always
     * hide it.
     */
    private lateinit var loadingView: View

    private var showHeader: Boolean = true
    private var activityTitle: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        encounterContext = requireArguments().getParcelable(ENCOUNTER_CONTEXT)
        showHeader = requireArguments().getBoolean(SHOW_HEADER)
        activityTitle = requireArguments().getString(ACTIVITY_TITLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.bedside_avs_activity_fragment, container, false)
        loadingView = view.findViewById(R.id.wp_bedside_avs_loadingview)
        loadingView.visibility = View.VISIBLE

        val api = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        )
        // Falls back to an empty application id when the Application API is absent.
        val applicationId = api?.applicationId ?: ""

        // Requested on every view creation. Results come back through onSummariesLoaded or
        // onLoadError.
        VisitsWebServiceProvider.getFactory()
            .getBedsideAfterVisitSummaries(encounterContext, applicationId, true)
            .setCompleteListener { response: GetBedsideAfterVisitSummariesResponse ->
                onSummariesLoaded(response)
            }
            .setErrorListener { error: WebServiceFailedException -> onLoadError(error) }
            .run()

        return view
    }

    /**
     * Builds the child screen from the response's first component, the attachment list.
     */
    private fun onSummariesLoaded(response: GetBedsideAfterVisitSummariesResponse) {
        val attachments = response.component1()
        var fragment: Fragment? = null

        // A single summary is shown as a PDF, several are listed in the web view
        if (attachments.size == 1) {
            // Null dcsID, orgID or title fields become empty strings. An empty orgID makes the
            // child's hasOrgId false.
            val single = AvsPdfFragment.newInstance(
                encounterContext,
                attachments[0].dcsID ?: "",
                attachments[0].orgID ?: "",
                attachments[0].title ?: "",
                activityTitle
            )
            // Registering this fragment routes the child's failures to onVisitsUpdated here, so
            // the host is closed instead of the child popping the back stack itself.
            single.setCallback(this)
            fragment = single
        } else if (attachments.size > 1) {
            val ec = encounterContext
            // Without an encounter context no web fragment is built, so fragment stays null and
            // the failure path runs.
            if (ec != null) {
                val params: ArrayList<Parameter> = ArrayList()
                // showHeader is sent as the text true or false.
                params.add(Parameter("showHeader", showHeader.toString()))

                val urlFactory = AvsPdfWebViewManager.createWithEncounterContext(ec)

                val web = MyChartWebViewFragment.newInstance(
                    MyChartWebArgs(
                        ec,
                        ec,
                        ec,
                        "bedside-avs",
                        params
                    ),
                    urlFactory,
                    activityTitle,
                    MyChartWebViewFragment.ButtonStyle.FINISH_LATER
                )
                fragment = web
                webFragment = web
            }
        }

        // Example: 0 attachments leave fragment null and close the screen, 1 gives a PDF, and 3
        // give the web list.
        if (fragment != null) {
            try {
                val finalFragment = fragment
                // commitAllowingStateLoss lets the transaction go through even when the response
                // arrives after the host's state was saved, where commit would throw.
                childFragmentManager.beginTransaction()
                    .replace(R.id.wp_bedside_avs_activity, finalFragment)
                    .commitAllowingStateLoss()
            } catch (e: Exception) {
                onVisitsUpdated()
            }
        } else {
            onVisitsUpdated()
        }
        // Hidden in every case, including after the failure path.
        loadingView.visibility = View.GONE
    }

    private fun onLoadError(error: WebServiceFailedException) {
        onVisitsUpdated()
    }

    /**
     * A parent fragment that is a host takes precedence over the activity. Returns null if neither
     * implements IComponentHost.
     */
    private fun findComponentHost(): IComponentHost? {
        if (parentFragment is IComponentHost) {
            return parentFragment as IComponentHost?
        } else if (activity is IComponentHost) {
            return activity as IComponentHost?
        }
        return null
    }

    /**
     * Acts as the failure handler for both this screen and a child AvsPdfFragment. It shows a
     * toast only when attached and closes only when a host is found.
     */
    override fun onVisitsUpdated() {
        if (activity != null) {
            Toast.makeText(
                activity,
                R.string.wp_generic_servererror,
                Toast.LENGTH_SHORT
            ).show()
        }
        val host = findComponentHost()
        if (host != null) {
            host.handleWebServiceTaskFailedAndClose(null)
        }
    }

    override fun onResume() {
        InstrumentationCallbacks.onResumeCalled(this)
        // Reloads the list each time the screen resumes. This does nothing in the single-PDF case.
        webFragment?.reload()
        super.onResume()
    }

    override fun onStart() {
        InstrumentationCallbacks.onStartCalled(this)
        super.onStart()
    }

    override fun onPause() {
        InstrumentationCallbacks.onPauseCalled(this)
        super.onPause()
    }

    override fun onStop() {
        InstrumentationCallbacks.onStopCalled(this)
        super.onStop()
    }

    companion object {
        private const val ENCOUNTER_CONTEXT = "ENCOUNTER_CONTEXT"
        private const val SHOW_HEADER = "SHOW_HEADER"
        private const val ACTIVITY_TITLE = "ACTIVITY_TITLE"

        /**
         * Stores the arguments that onCreate reads back under the same keys.
         */
        fun newInstance(
            encounterContext: EncounterContext,
            showHeader: Boolean,
            activityTitle: String?
        ): BedsideAvsFragment {
            val args = Bundle()
            args.putParcelable(ENCOUNTER_CONTEXT, encounterContext)
            args.putBoolean(SHOW_HEADER, showHeader)
            args.putString(ACTIVITY_TITLE, activityTitle)
            val fragment = BedsideAvsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
