/*
 * Shows one radiology exam's image series in a RecyclerView under a collapsing toolbar. The exam
 * comes in through the fragment arguments, is replaced by the saved state when that is present,
 * and is passed to RadiologyImagesViewModelFactory together with the current identity and patient.
 * The view model's adapterItems drive the list through submitList, and adapter clicks go back to
 * viewModel.onClicked.
 */
package edu.alrizo.alrizo.ui.patient.radiology.images

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.RadiologyExam
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment

class RadiologyImagesFragment : BaseAuthenticatedPatientFragment<RadiologyImagesViewModel>() {

    private lateinit var listAdapter: RadiologyImagesAdapter

    lateinit var radiologyExam: RadiologyExam

    override fun getAnalyticsScreenName(): String? = getTrackingString(R.string.screen_name_patient_radiology_images)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The exam argument is required: if it is missing, the !! throws, so callers must bundle
        // it as the activity does.
        radiologyExam = requireArguments().getParcelable<Parcelable>("RADIOLOGY_EXAM")!! as RadiologyExam
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler_view_base_with_collapsing_toolbar, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The saved state replaces the copy from the arguments and matches what
        // onSaveInstanceState writes.
        savedInstanceState?.getParcelable<RadiologyExam>("RADIOLOGY_EXAM")?.let {
            radiologyExam = it
        }
        activity?.apply {
            val viewModelFactory = RadiologyImagesViewModelFactory(this.application, currentIdentity, currentPatient, radiologyExam)
            // ViewModelProvider calls the factory only when no instance exists for this fragment,
            // so after a configuration change the view model built earlier is returned.
            viewModel = ViewModelProvider(this@RadiologyImagesFragment, viewModelFactory).get(RadiologyImagesViewModel::class.java)
            // onActivityCreated runs after onViewCreated, so listAdapter is already set when the
            // observer first delivers items.
            connectAndObserveViewModel()
        }
    }

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed and begin again
        // for a new view.
        viewModel.adapterItems.observe(viewLifecycleOwner) { submitAdapterItems(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.toolbar = view.findViewById(R.id.toolbar)
        (view.context as AppCompatActivity).setSupportActionBar(this.toolbar)

        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true) //add back arrow in toolbar

        // A new adapter is made for each view; the observer then fills it with the view model's
        // latest items.
        listAdapter = RadiologyImagesAdapter(requireActivity()) { onAdapterItemClicked(it) }

        recyclerView = view.findViewById(R.id.recycler_view)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = listAdapter
    }

    private fun submitAdapterItems(items: List<Any>) = listAdapter.submitList(items)

    private fun onAdapterItemClicked(item: Any) = viewModel.onClicked(item)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("RADIOLOGY_EXAM", radiologyExam)
    }
}
