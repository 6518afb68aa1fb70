/*
 * Shows the FAQ list in a RecyclerView and keeps it in step with
 * FrequentlyAskedQuestionsListViewModel. onViewCreated runs first: it sets up the toolbar, creates
 * or reuses the adapter and wires the RecyclerView. Then onActivityCreated gets the view model
 * through the factory and subscribes to its LiveData. Each item list the view model emits is
 * copied into listItems and pushed into the adapter. Taps go back to the view model, and detail
 * screens come back as one-shot intent events.
 */
package edu.alrizo.alrizo.ui.request.faqlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.BaseFragment
import edu.alrizo.alrizo.ui.view.RecyclerViewDividerItemDecoration

class FrequentlyAskedQuestionsListFragment : BaseFragment<FrequentlyAskedQuestionsListViewModel>() {

    /**
     * The analytics screen name is built from a string resource through the base class's
     * getTrackingString.
     */
    override fun getAnalyticsScreenName(): String {
        val screenTitleId = R.string.screen_name_patient_appointment_scheduling_faq
        return getTrackingString(screenTitleId)
    }

    /**
     * Holds the most recent list from the view model. A reused adapter is refilled from it when
     * the view is rebuilt, and it is also passed to the factory.
     */
    var listItems: List<Any> = emptyList()

    /**
     * Created at most once per fragment instance, so it survives view recreation.
     */
    private var adapter: FrequentlyAskedQuestionsListAdapter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let {
            val frequentlyAskedQuestionsListViewModelFactory = FrequentlyAskedQuestionsListViewModelFactory(it.application, currentIdentity, currentPatient, listItems)
            // The provider returns an existing view model for this fragment if there is one, so
            // the factory and its listItems argument only matter on first creation.
            viewModel = ViewModelProvider((this), frequentlyAskedQuestionsListViewModelFactory)
                    .get(FrequentlyAskedQuestionsListViewModel::class.java)
            connectAndObserveViewModel()
        }
    }

     override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        with(viewModel) {
            // Every emission replaces the adapter's whole list and redraws it. If no adapter could
            // be made for lack of an activity, the items are only cached.
            adapterItems.observe(viewLifecycleOwner, Observer { items -> this@FrequentlyAskedQuestionsListFragment.listItems = items; adapter?.listItems = items; adapter?.notifyDataSetChanged() })
            isDataFound.observe(viewLifecycleOwner, Observer { this@FrequentlyAskedQuestionsListFragment.isDataFound = it })
            // The intent is started only when contentIfNotHandled returns non-null.
            launchDetail.observe(viewLifecycleOwner, Observer { it.contentIfNotHandled?.let { intent -> startActivity(intent) } })
        }
    }

    /**
     * Passes any tapped item to the view model, which decides what to do by the item's type.
     */
    private fun onItemSelected(item: Any) = with(viewModel) { this.itemSelected(item) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_recycler_view_base, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(getStringResource(R.string.activity_request_frequently_asked_questions))
        }
        (view.context as AppCompatActivity).setSupportActionBar(toolbar)
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // showActionBar comes from the base class; when it is false the action bar that was just
        // set up is hidden again.
        if (!showActionBar) {
            ((activity as? AppCompatActivity)?.supportActionBar)?.hide()
        }

        //set up adapter for list
        if (adapter == null) {
            // The first creation binds the adapter to the activity and to the tap callback.
            activity?.let {
                adapter = FrequentlyAskedQuestionsListAdapter(it) { item -> onItemSelected(item) }
            }
        } else {
            // On a rebuilt view, the retained adapter is pointed at the current activity and given
            // the cached items.
            activity?.let {
                adapter?.context = it
                adapter?.listItems = listItems
            }
        }

        //recycler settings
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(activity)
            // A divider is added only if the drawable resolves, inset by the standard start and
            // end margins.
            ContextCompat.getDrawable(view.context, R.drawable.recycler_view_line_divider_styled)?.let {
                val startMargin = resources.getDimensionPixelSize(R.dimen.standard_start_margin)
                val endMargin = resources.getDimensionPixelSize(R.dimen.standard_end_margin)
                addItemDecoration(RecyclerViewDividerItemDecoration(it, startMargin, endMargin, true))
            }
            itemAnimator = DefaultItemAnimator()
            // The qualified name is needed because inside apply a plain adapter would mean the
            // RecyclerView's own property.
            this.adapter = this@FrequentlyAskedQuestionsListFragment.adapter
        }
    }
}
