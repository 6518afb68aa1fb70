/*
 * Lists an appointment's pre-check-in details in a RecyclerView and sends the begin button's tap
 * to the view model. onCreate takes the appointment from the arguments and from saved state, and
 * onSaveInstanceState keeps it for recreation. onViewCreated builds the adapter and list.
 * onActivityCreated, which runs after onViewCreated, creates the view model and starts submitting
 * its items to that adapter.
 */
package edu.alrizo.alrizo.ui.patient.appointments.precheckin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment

/**
 * The pre-check-in screen of [PreCheckInActivity]: the appointment's summary and a button that
 * begins pre-check-in.
 */
class PreCheckInFragment : BaseAuthenticatedPatientFragment<PreCheckInViewModel>() {

    private lateinit var appointment: Appointment
    /**
     * The adapter is null until onViewCreated; the safe call in the observer skips any item list
     * that arrives before then.
     */
    private var listAdapter: PreCheckInAdapter? = null

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        // Each emission replaces the whole list, and the adapter compares it with the previous one
        // to update the rows.
        viewModel.adapterItems.observe(viewLifecycleOwner, Observer { listAdapter?.submitList(it) })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            // The view model is scoped to this fragment, so the appointment given to the factory
            // matters only when no view model exists yet.
            viewModel = ViewModelProvider(this, PreCheckInViewModelFactory(it.application, currentIdentity, currentPatient, appointment)).get(PreCheckInViewModel::class.java)
            connectAndObserveViewModel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity always passes the appointment; a saved one replaces it after recreation.
        arguments?.let { appointment = it.getParcelable("APPOINTMENT")!! }
        // On recreation the saved appointment overrides the one from the arguments.
        savedInstanceState?.getParcelable<Appointment?>("APPOINTMENT")?.let { appointment = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_patient_appointment_precheckin, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving the appointment here is what lets onCreate restore it after the fragment is
        // recreated.
        outState.putParcelable("APPOINTMENT", appointment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar?.let { (activity as? AppCompatActivity)?.setSupportActionBar(it) }
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        listAdapter = PreCheckInAdapter(requireContext())
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.let {
            // A vertical linear layout shows the rows in the order the view model provides them.
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = listAdapter
        }

        view.findViewById<Button>(R.id.fragment_patient_appointment_precheckin_begin_button).setOnClickListener {
            // The tap is only forwarded; the view model decides what beginning pre-check-in does.
            viewModel.onBeginClicked()
        }
    }
}
