/*
 * Shows the arrival pass for one appointment as a list of cells in a RecyclerView. The appointment
 * comes from the fragment arguments in onCreate, or from saved state after recreation, and is
 * passed to the view model factory in onActivityCreated. onViewCreated runs before
 * onActivityCreated and sets up the toolbar and creates the adapter, so the adapter already exists
 * when the view model's item list is observed and submitted to it. The adapter forwards barcode
 * loading and cell clicks to the view model.
 */
package edu.alrizo.alrizo.ui.patient.appointments.arrivalpass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.extension.loadImage
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.view.RecyclerViewDividerItemDecoration

class ArrivalPassFragment : BaseAuthenticatedPatientFragment<ArrivalPassViewModel>() {

    private lateinit var appointment: Appointment
    private var listAdapter: ArrivalPassAdapter? = null

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        // Observing with the view lifecycle owner stops updates once the view is destroyed. The
        // adapter is accessed null-safely because it is only created while an activity is
        // attached.
        viewModel.adapterItems.observe(viewLifecycleOwner, Observer { listAdapter?.submitList(it) })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // After recreation, the saved copy replaces the one read from the arguments in onCreate.
        // It uses the same key that onSaveInstanceState writes.
        savedInstanceState?.getParcelable<Appointment?>("APPOINTMENT")?.let { appointment = it }
        activity?.let {
            viewModel = ViewModelProviders.of(this, ArrivalPassViewModelFactory(it.application, currentIdentity, currentPatient, appointment)).get(ArrivalPassViewModel::class.java)
            connectAndObserveViewModel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion throws if the arguments hold no appointment under this key,
        // because the view model cannot be built without one.
        arguments?.let { appointment = it.getParcelable("APPOINTMENT")!! }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_patient_appointment_arrival_pass, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("APPOINTMENT", appointment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar?.let { (activity as? AppCompatActivity)?.setSupportActionBar(it) }
        val homeIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_black_24dp)
        val homeIconTintColor = ContextCompat.getColor(requireContext(), R.color.action_link_text_color)
        homeIcon?.setTint(homeIconTintColor)
        (view.context as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(homeIcon)
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        activity?.let {
            // These lambdas read viewModel only when a barcode is bound or a cell is clicked,
            // which happens after onActivityCreated has assigned it.
            listAdapter = ArrivalPassAdapter(
                    context = it,
                    loadBarcode = { url, imageView -> imageView.loadImage(viewModel.getImageUrlWithAuthorization(url)) },
                    onClicked = { item -> viewModel.onClicked(item) }
            )
        }

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.let { recyclerView ->
            val layoutManager = LinearLayoutManager(activity).apply {
                isItemPrefetchEnabled = true
            }
            recyclerView.layoutManager = layoutManager
            ContextCompat.getDrawable(view.context, R.drawable.recycler_view_line_divider_styled)?.let {
                val horizontalStartPadding = recyclerView.context.resources.getDimensionPixelSize(R.dimen.fragment_patient_appointment_arrival_pass_start_padding)
                val horizontalEndPadding = recyclerView.context.resources.getDimensionPixelSize(R.dimen.fragment_patient_appointment_arrival_pass_end_padding)
                recyclerView.addItemDecoration(RecyclerViewDividerItemDecoration(it, horizontalStartPadding, horizontalEndPadding, false))
            }
            recyclerView.adapter = listAdapter
        }
    }
}
