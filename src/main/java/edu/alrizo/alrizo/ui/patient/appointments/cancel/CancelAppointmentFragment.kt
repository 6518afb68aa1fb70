/*
 * Shows a screen for cancelling one patient appointment, passed in through the fragment arguments.
 * onCreate reads the appointment. onViewCreated then sets up the toolbar, adapter and list, builds
 * the view model with that appointment and only then calls connectAndObserveViewModel. The view
 * model supplies the list items and receives taps from the adapter. It also drives a modal
 * progress dialog while cancelling and a return to the main navigation activity once cancellation
 * completes.
 */
package edu.alrizo.alrizo.ui.patient.appointments.cancel

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.view.RecyclerViewDividerItemDecoration

class CancelAppointmentFragment : BaseAuthenticatedPatientFragment<CancelAppointmentViewModel>() {

    /**
     * Assigned only in onCreate, and only when ARG_APPOINTMENT is present; without that argument,
     * the read in onViewCreated throws because the property was never initialised.
     */
    lateinit var appointment: Appointment
    /**
     * Kept on the fragment and created only while null, so a recreated view reuses the same
     * adapter instance.
     */
    private var adapter: CancelAppointmentAdapter? = null

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()

        viewModel.adapterItems.observe(viewLifecycleOwner, Observer {
            // Each emission replaces the whole list, so every row is redrawn rather than animating
            // individual changes.
            adapter?.listItems = it
            adapter?.notifyDataSetChanged()
        })

        viewModel.isCancellingAppointment.observe(viewLifecycleOwner, Observer { isPending ->
            when (isPending) {
                true -> showModalProgressDialog(false)
                false -> removeModalProgressDialog()
            }
        })

        // Navigation happens only on a true value; false emissions are ignored.
        viewModel.isCompleted.observe(viewLifecycleOwner, Observer { isCompleted ->
            if (isCompleted) {

                val intent = Intent(activity, alriZoApplication.mainNavigationClass)

                // Return to the main navigation activity, clearing any activities above it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                startActivity(intent)
            }
        })
    }

    override fun getAnalyticsScreenName(): String? = getTrackingString(R.string.screen_name_patient_cancel_appointment)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            if (it.containsKey(ARG_APPOINTMENT)) {
                // The pre-Tiramisu getParcelable overload is deprecated, so the warning is
                // suppressed and the typed overload is used on newer SDKs. In both branches the !!
                // throws if the stored value is null or not an Appointment.
                @Suppress("DEPRECATION")
                appointment = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelable(ARG_APPOINTMENT, Appointment::class.java)!!
                } else {
                    (it.getParcelable<Parcelable>(ARG_APPOINTMENT) as? Appointment)!!
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_patient_appointment_cancel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        val bar = activity as? AppCompatActivity
        bar?.let { b ->
            toolbar?.let { t -> b.setSupportActionBar(t) }
        }

        val backIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_black_24dp)
        // SRC_ATOP tints the close icon's opaque pixels with the link text colour while keeping
        // its shape.
        backIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(requireContext(), R.color.action_link_text_color), BlendModeCompat.SRC_ATOP)

        (view.context as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(backIcon)
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (adapter == null) {
            activity?.let {
                adapter = CancelAppointmentAdapter(it) { cancelAppointmentAdapterItem ->
                    viewModel.onClicked(cancelAppointmentAdapterItem)
                }
            }
        }
        // The start padding dimension is handed to the divider decoration along with the styled
        // divider drawable.
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(activity)
            val dividerDrawable = ContextCompat.getDrawable(view.context, R.drawable.recycler_view_line_divider_styled)
            dividerDrawable?.let {
                val padding = context.resources.getDimensionPixelSize(R.dimen.cell_patient_appointment_cancel_start_padding)
                addItemDecoration(RecyclerViewDividerItemDecoration(it, padding, 0, false))
            }
            // Inside apply, a bare adapter would mean the RecyclerView's own property, so the
            // label selects the fragment's field.
            adapter = this@CancelAppointmentFragment.adapter
        }
        activity?.let {
            val factory = CancelAppointmentViewModelFactory(it.application, currentIdentity, currentPatient, appointment)
            // The factory injects the application, identity, patient and appointment; the provider
            // scopes the view model to this fragment.
            viewModel = ViewModelProvider(this, factory).get(CancelAppointmentViewModel::class.java)
            // Must run after the view model is assigned, since every observer it registers reads
            // viewModel.
            connectAndObserveViewModel()
        }
    }

    companion object {
        const val ARG_APPOINTMENT = "APPOINTMENT"
    }
}
