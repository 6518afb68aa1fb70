/*
 * Shows an action menu for the current patient as a list and passes taps, permission results and
 * activity results on to ActionMenuViewModel. onCreate reads the chosen section from the
 * arguments. onViewCreated builds the adapter, or reuses the one kept from an earlier view.
 * onActivityCreated creates the view model from the fragment's cached identity, patient, items and
 * section, then starts observing it. Observers copy each new patient, identity and item list into
 * both the fragment fields and the adapter, so a rebuilt view can refill the reused adapter.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alrizo.patient.R
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.ResultCode
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.Section
import edu.alrizo.alrizo.extension.loadHomeIcon
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.view.RecyclerViewDividerItemDecoration
import edu.alrizo.alrizo.utility.Camera
import edu.alrizo.alrizo.utility.EpicLibrary

class ActionMenuFragment : BaseAuthenticatedPatientFragment<ActionMenuViewModel>() {
    /**
     * Set from the "ACTION_MENU" argument when present, otherwise null, and only used to seed the
     * view model factory.
     */
    private var selectedSection: Section? = null

    private var adapter: ActionMenuAdapter? = null
    /**
     * Last item list from the view model; it refills a reused adapter and seeds the factory.
     */
    private var listItems: List<Any> = emptyList()

    override fun getAnalyticsScreenName(): String = getTrackingString(R.string.screen_name_patient_action_menu)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            it.getParcelable<Section>("ACTION_MENU")?.let { section ->
                selectedSection = section
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_patient_action_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The casts below require the view's context to be an AppCompatActivity.
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.title = ""
        (view.context as AppCompatActivity).setSupportActionBar(toolbar)
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The adapter is a fragment field, so it outlives the view; a reused one gets the current
        // activity as context and the cached items, identity and patient. If activity is null on
        // first creation, the list is given a null adapter.
        if (adapter == null) {
            activity?.let {
                // The tap lambda reads viewModel only when an item is tapped, so it can be built
                // before onActivityCreated assigns the view model.
                adapter = ActionMenuAdapter(it, { item -> viewModel.itemSelected(item) }, currentIdentity, currentPatient, { imageView, iconUrl, featureId -> imageView.loadHomeIcon(iconUrl, featureId) })
            }
        } else {
            activity?.let {
                adapter?.context = it
                adapter?.listItems = listItems
                adapter?.currentIdentity = currentIdentity
                adapter?.currentPatient = currentPatient
            }
        }

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        ContextCompat.getDrawable(view.context, R.drawable.recycler_view_line_divider_styled)?.let {
            recyclerView.addItemDecoration(RecyclerViewDividerItemDecoration(it, 0, 0, false))
        }
        recyclerView.adapter = adapter
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            129 -> {
                var permissionDenied = false

                // Denied when there are no results, fewer results than permissions, or any result
                // not granted; e.g. two permissions with results [GRANTED, DENIED] leave one
                // grant, 1 < 2, so denied.
                if (grantResults.isNotEmpty() && grantResults.size >= permissions.size) {
                    val permissionResults = grantResults.toMutableList().filter { it == PackageManager.PERMISSION_GRANTED }

                    if (permissionResults.size < permissions.size) {
                        permissionDenied = true
                    }
                } else {
                    permissionDenied = true
                }

                viewModel.processPhotoPermission(permissionDenied)
            }
        }
    }

    /**
     * Back navigation is handed to the view model rather than the default handling.
     */
    override fun onBackPressed() {
        viewModel.finish()
    }

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()

        // Null patients are ignored; a non-null one is also registered with EpicLibrary before the
        // field and adapter change.
        viewModel.currentPatient.observe(viewLifecycleOwner) { patient ->
            patient?.let {
                EpicLibrary.setCurrentPatient(it, requireContext())
                currentPatient = it
                adapter?.currentPatient = it
            }
        }

        // Unlike the patient observer, a null identity is applied as it is.
        viewModel.currentIdentity.observe(viewLifecycleOwner) { identity ->
            currentIdentity = identity
            adapter?.currentIdentity = identity
        }

        // The whole list is redrawn on each update; no item-level diffing is done.
        viewModel.adapterItems.observe(viewLifecycleOwner) { items ->
            listItems = items

            adapter?.listItems = items
            adapter?.notifyDataSetChanged()
        }

        // Only the value from contentIfNotHandled is applied, and only to the field; the adapter
        // picks it up on the next loadData.
        viewModel.getCurrentPatientUpdated().observe(viewLifecycleOwner) { patientEvent ->
            val patient: Patient? = patientEvent.contentIfNotHandled

            patient?.let {
                currentPatient = it
            }
        }

        viewModel.getPhotoWasUpdated().observe(viewLifecycleOwner) {
            showPhotoUpdateSuccess()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Get the ViewModel.
        activity?.let {
            // ViewModelProvider reuses an existing view model for this fragment, so these factory
            // arguments only matter when it is first created.
            val actionMenuViewModelFactory = ActionMenuViewModelFactory(it.application, currentIdentity, currentPatient, listItems, selectedSection)

            viewModel = ViewModelProvider(this, actionMenuViewModelFactory).get(ActionMenuViewModel::class.java)

            // Observers are attached only after viewModel is assigned, because they read from it.
            connectAndObserveViewModel()
        }
    }

    private fun showPhotoUpdateSuccess() {
        val toast = Toast.makeText(context, getStringResource(R.string.fragment_profile_update_photo_success), Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * For proxy access, a login failure restarts sign-in; any other result adopts a returned
     * "CURRENT_IDENTITY", keeps the current patient, updates the view model and then calls super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            RequestCode.REQUEST_PROXY_ACCESS -> {
                if (resultCode == ResultCode.REQUEST_PROXY_LOGIN_FAILURE) {
                    launchSignIn()
                } else {
                    activity?.let {
                        adapter?.context = it
                    }

                    if (data != null) {
                        data.extras?.getParcelable<Identity>("CURRENT_IDENTITY")?.let { identity ->
                            currentIdentity = identity
                            adapter?.currentIdentity = currentIdentity
                            adapter?.currentPatient = currentPatient
                            viewModel.onIdentityUpdated(currentIdentity, currentPatient)
                        }
                    }

                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
            // Both photo results go to resizeImage: code 14 reads the fixed URI from Camera, code
            // 13 the Uri carried in the result intent.
            14 -> {
                if (resultCode == RESULT_OK) {
                    viewModel.resizeImage(Camera.getProfilePhotoUri(context))
                }
            }
            13 -> {
                if (resultCode == RESULT_OK) {
                    viewModel.resizeImage(data?.data)
                }
            }
            // The patient lookup uses a plain let, so a missing "CURRENT_PATIENT" passes null to
            // the adapter and view model, while the fragment's currentPatient field is left
            // unchanged.
            1 -> {
                if (resultCode == RESULT_OK && data != null) {
                    data.extras?.getParcelable<Identity>("CURRENT_IDENTITY")?.let { identity ->
                        data.extras?.getParcelable<Patient>("CURRENT_PATIENT").let { patient ->
                            currentIdentity = identity
                            adapter?.currentIdentity = currentIdentity
                            adapter?.currentPatient = patient
                            viewModel.onIdentityUpdated(identity, patient)
                        }
                    }
                }

            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Beyond super, this does nothing until the view model exists; then the adapter gets the
     * current identity and patient and the view model reloads with them.
     */
    override fun loadData() {
        super.loadData()

        if (isViewModelInitialized) {
            adapter?.currentIdentity = currentIdentity
            adapter?.currentPatient = currentPatient
            viewModel.reload(currentIdentity, currentPatient)
        }
    }
}
