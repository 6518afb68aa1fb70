/*
 * Shows the problems for one encounter in a vertical RecyclerView and sets the host's title each
 * time it resumes. The encounter context and title travel in the argument bundle that newInstance
 * builds. onCreate reads the context once. onCreateView inflates the layout, brands its background
 * and builds the adapter from the problems that the MyChartNow component API returns. The title
 * goes to a parent fragment or context that is an IComponentHost, and otherwise to the activity.
 */
package com.brivitra.patientengagement.problemlist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.problemlist.R
import com.brivitra.patientengagement.problemlist.viewadapters.ProblemListAdapter

class ProblemListFragment : Fragment() {
    /**
     * Read from the arguments in onCreate; it is null when the fragment was built without the
     * encounter-context key.
     */
    private var encounterContext: EncounterContext? = null

    private var adapter: ProblemListAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var emptyListView: View? = null
    /**
     * Stays null when no MyChartNow API is registered, and the adapter then ends up with zero
     * rows.
     */
    private var problems: List<Any>? = null

    /**
     * Returns null instead of throwing when the arguments are missing or lack the key, so
     * requireArguments below is only reached when arguments exist.
     */
    private fun getEncounterContext(): EncounterContext? {
        if (arguments == null || arguments?.containsKey("com.brivitra.patientengagement.problemlist.ed.ProblemListFragment.KEY_ENCOUNTER_CONTEXT") != true) {
            return null
        }
        return requireArguments().getParcelable("com.brivitra.patientengagement.problemlist.ed.ProblemListFragment.KEY_ENCOUNTER_CONTEXT")
    }

    private fun setupRecyclerView(theme: IPETheme?) {
        recyclerView?.setHasFixedSize(true)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        val componentAPIProvider = ComponentAPIProvider.componentAPIProvider
        // A missing component yields null here; the adapter is still created below, just with a
        // null list.
        val api = componentAPIProvider.get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)

        if (api != null) {
            // Reads the encounter again from the arguments rather than using the field set in
            // onCreate.
            problems = api.getListOfProblems(getEncounterContext()?.encounter)
        }

        adapter = ProblemListAdapter(context, encounterContext, problems, theme)
        recyclerView?.adapter = adapter

        // Gives the list itself the same branded background that onCreateView applies to the root
        // view.
        theme?.let {
            recyclerView!!.setBackgroundColor(it.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        encounterContext = getEncounterContext()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.wp_problemlist_edproblem_fragment, container, false)

        if (encounterContext?.organization != null) {
            val organization = encounterContext?.organization
            val theme = organization?.getTheme()
            view?.setBackgroundColor(theme!!.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR))
        }

        view?.let { rootView ->
            recyclerView = rootView.findViewById<RecyclerView>(R.id.wp_problemlist_recyclerview)
            // The list is hidden while the adapter is built and shown again right after, all
            // within this call.
            recyclerView?.visibility = View.GONE
            setupRecyclerView(encounterContext?.organization?.theme)
            recyclerView?.visibility = View.VISIBLE

            emptyListView = rootView.findViewById<View>(R.id.wp_problemlist_emptylist_textview)
        }

        return view
    }

    /**
     * A title is returned only when the arguments also contain the encounter-context key;
     * otherwise the result is null.
     */
    private fun getActivityTitle(): String? {
        if (arguments == null || arguments?.containsKey("com.brivitra.patientengagement.problemlist.ed.ProblemListFragment.KEY_ENCOUNTER_CONTEXT") != true) {
            return null
        }
        return requireArguments().getString("com.brivitra.patientengagement.problemlist.ed.ProblemListFragment.KEY_ACTIVITY_TITLE")
    }

    /**
     * A parent fragment that is a host takes precedence over a host context, so a nested fragment
     * reports to its enclosing fragment.
     */
    private fun getComponentHost(): IComponentHost? {
        if (parentFragment is IComponentHost) {
            return parentFragment as IComponentHost
        } else if (context is IComponentHost) {
            return context as IComponentHost
        }

        return null
    }

    private fun updateTitle() {
        if (getComponentHost() != null) {
            getComponentHost()?.setComponentTitle(getActivityTitle())
        } else if (activity != null) {
            requireActivity().setTitle(getActivityTitle())
        }
    }

    /**
     * Sets the title again after every return to the foreground, not only on first display.
     */
    override fun onResume() {
        super.onResume()
        updateTitle()
    }

    companion object {
        @JvmStatic
        fun newInstance(encounterContext: EncounterContext?, activityTitle: String?): ProblemListFragment {
            val fragment = ProblemListFragment()
            val args = Bundle()
            args.putParcelable("com.brivitra.patientengagement.problemlist.ed.ProblemListFragment.KEY_ENCOUNTER_CONTEXT", encounterContext)
            args.putString("com.brivitra.patientengagement.problemlist.ed.ProblemListFragment.KEY_ACTIVITY_TITLE", activityTitle)
            fragment.arguments = args
            return fragment
        }
    }
}
