/*
 * Shows a list of items supplied by RequestAppointmentViewModel, using one of two layouts
 * depending on a back-button flag. onViewCreated builds the adapter, the list and the view model,
 * then connectAndObserveViewModel binds loading state, list items and activity-bound actions to
 * the view. Identity and patient changes reach the view model through loadData,
 * updateDisplayForIdentityChange and a successful result in onActivityResult. The flag is read
 * from arguments and then from saved state, and is written back in onSaveInstanceState.
 */
package edu.alrizo.alrizo.ui.request

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.BaseNavigationFragment
import edu.alrizo.alrizo.ui.view.RecyclerViewDividerItemDecoration

class RequestAppointmentFragment : BaseNavigationFragment() {
    /**
     * Chooses the layout in onCreateView; it stays false unless a SHOW_BACK_BUTTON entry sets it.
     */
    private var showBackButton = false
    private lateinit var viewModel: RequestAppointmentViewModel
    private lateinit var loadingLayout: ConstraintLayout
    /**
     * Nullable, so visibility changes use safe calls and do nothing if the layout has no
     * recycler_view.
     */
    private var recyclerView: RecyclerView? = null
    private lateinit var listAdapter: RequestAppointmentAdapter

    override fun getAnalyticsScreenName(): String = getString(R.string.screen_name_patient_request_appointment)

    override fun loadData() {
        super.loadData()
        // viewModel is lateinit and only assigned in onViewCreated, so this guard skips the update
        // until then.
        if (isViewModelInitialized()) {
            viewModel.onIdentityUpdated(getCurrentIdentity(), currentPatient)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for request code 1 that carries data is handled; every result
        // still reaches super.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            data.extras?.let { bundle: Bundle ->
                val currentIdentityUpdate = if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable("CURRENT_IDENTITY", Identity::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>("CURRENT_IDENTITY") as? Identity
                }
                // An identity is required, while the patient may be null and is passed on as is.
                if (currentIdentityUpdate != null) {
                    val currentPatienUpdate = data.extras?.let { extras: Bundle ->
                        if (Build.VERSION.SDK_INT >= 33) {
                            extras.getParcelable("CURRENT_PATIENT", Patient::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            extras.getParcelable<Parcelable>("CURRENT_PATIENT") as? Patient
                        }
                    }
                    viewModel.onIdentityUpdated(currentIdentityUpdate, currentPatienUpdate)
                    // onSignIn runs after the view model has already received the new identity and
                    // patient.
                    viewModel.onSignIn()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read first and saved state second, so a saved value overrides the
        // argument.
        restoreShowBackButton(arguments)
        restoreShowBackButton(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        restoreShowBackButton(savedInstanceState)

        // The back-button case uses the plain layout; otherwise the collapsing-toolbar layout is
        // used.
        val view = if (showBackButton)
            inflater.inflate(R.layout.fragment_request_appointment, container, false)
        else
            inflater.inflate(
                R.layout.fragment_request_appointment_with_collapsing_toolbar,
                container,
                false
            )
        return view
    }

    override fun onResume() {
        super.onResume()
        // Relies on viewModel having been assigned in onViewCreated, which runs before onResume.
        if (viewModel.showPatientTab()) viewModel.launchPatientTab()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("SHOW_BACK_BUTTON", showBackButton)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        restoreShowBackButton(savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        loadingLayout = view.findViewById(R.id.fragment_request_appointment_loading_layout)

        // hex value of "colorPrimary", handed to the adapter
        val primaryColor = "#" + java.lang.String.format(
            // this code 0x00FFFFFF means pay attention on FFFFFF bits(RGB) and ignore 00 bits(alpha).
            "%06X", (0x00FFFFFF and ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
        )
        listAdapter = RequestAppointmentAdapter(requireActivity(), primaryColor) { item ->
            viewModel.onClicked(item)
        }

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(activity)
            val drawable =
                ContextCompat.getDrawable(view.context, R.drawable.recycler_view_line_divider_styled)
            // The divider is added only when the drawable resolves.
            drawable?.let { addItemDecoration(makeDivider(it)) }
            itemAnimator = DefaultItemAnimator()
            adapter = listAdapter
        }

        activity?.let {
            val application = it.application
            val viewModelFactory = RequestAppointmentViewModelFactory(
                application,
                getCurrentIdentity(),
                currentPatient
            )
            // Scoped to this fragment, so after a configuration change the existing view model is
            // returned and the factory's identity and patient are not used again.
            viewModel = ViewModelProvider(this, viewModelFactory)[RequestAppointmentViewModel::class.java]
            // Runs only when the fragment has an activity; otherwise viewModel stays unassigned.
            connectAndObserveViewModel()
        }
    }

    /**
     * Insets the divider by the standard start and end margin dimensions.
     */
    private fun RecyclerView.makeDivider(drawable: Drawable): RecyclerViewDividerItemDecoration {
        val marginStart = resources.getDimensionPixelSize(R.dimen.standard_start_margin)
        val marginEnd = resources.getDimensionPixelSize(R.dimen.standard_end_margin)
        return RecyclerViewDividerItemDecoration(drawable, marginStart, marginEnd, false)
    }

    fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel(viewModel)
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are added again for each new view.
        viewModel.loadingState.observe(viewLifecycleOwner) { isLoading ->
            when (isLoading) {
                true -> {
                    loadingLayout.visibility = View.VISIBLE
                    // INVISIBLE keeps the list's space in the layout while the loading layout
                    // shows.
                    recyclerView?.visibility = View.INVISIBLE
                }
                false -> {
                    loadingLayout.visibility = View.INVISIBLE
                    recyclerView?.visibility = View.VISIBLE
                }
            }
        }
        viewModel.adapterItems.observe(viewLifecycleOwner) { items ->
            listAdapter.submitList(items)
        }

        // When an event's content is non-null, it is called with the host activity.
        viewModel.epicFunction.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.invoke(requireActivity())
        }
    }

    private fun restoreShowBackButton(bundle: Bundle?) {
        if (bundle != null) {
            // The current value is the default, so a bundle without the key leaves the flag
            // unchanged.
            showBackButton =
                bundle.getBoolean("SHOW_BACK_BUTTON", showBackButton)
        }
    }

    override fun updateDisplayForIdentityChange() {
        super.updateDisplayForIdentityChange()
        if (isViewModelInitialized()) viewModel.onIdentityUpdated(getCurrentIdentity(), currentPatient)
    }
}
