/*
 * Shows the patient home screen as a list in a RecyclerView fed by HomeViewModel's adapterItems,
 * and turns the view model's event streams into UI actions such as toolbar visibility, launching
 * library or app functions, and deep link handling. onViewCreated builds the HomeAdapter with
 * callbacks for item clicks and authorized image loading, attaches it to the list, then gets the
 * view model and subscribes to it. Deep links that arrive before the view model exists wait in
 * pendingDeepLink until subscription. Results from launched activities write identity and patient
 * into identityManager, reload the view model and may send local broadcasts, while the appointment
 * scroll state is saved under "LAYOUT_MANAGER" and handed back to the adapter on each list update.
 */
package edu.alrizo.alrizo.ui.patient

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.google.android.material.appbar.AppBarLayout
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Feature
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.loadHomeIcon
import edu.alrizo.alrizo.extension.loadPersonImage
import edu.alrizo.alrizo.ui.model.DeepLink
import edu.alrizo.alrizo.ui.model.DeepLinkInfo
import edu.alrizo.alrizo.ui.view.RecyclerViewDividerItemDecoration
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.Screen

/**
 * toolbar, application, identityManager and isViewModelInitialized are not declared in this class
 * and are inherited through Hilt_HomeFragment.
 */
@AndroidEntryPoint
class HomeFragment : Hilt_HomeFragment() {
    private lateinit var appBarLayout: AppBarLayout
    /**
     * Set to true by showAppBar and to false by hideAppBar.
     */
    private var appBarShown: Boolean = true
    /**
     * Null until onViewCreated finds it in the inflated layout, so every use goes through a safe
     * call.
     */
    var recyclerView: RecyclerView? = null
    /**
     * Stays null if there was no activity in onViewCreated; all uses are safe calls.
     */
    private var adapter: HomeAdapter? = null
    /**
     * Scroll state of the appointment section, filled by onViewStateRestored and
     * onSaveInstanceState and passed to the adapter before every submitList.
     */
    private var layoutManagerState: Parcelable? = null
    /**
     * Assigned only when an activity is present in onViewCreated; public entry points check
     * isViewModelInitialized before touching it.
     */
    private lateinit var viewModel: HomeViewModel
    /**
     * Holds the most recent DeepLink received before the view model existed; a later call
     * overwrites an earlier one.
     */
    private var pendingDeepLink: DeepLink? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_patient, container, false)
    }

    /**
     * Failure callback for Epic actions launched from the shouldLaunchEpicAction observer; it only
     * shows the access denied dialog.
     */
    private val epicFunctionalityListener = object : EpicLibrary.EpicFunctionalityListener {
        override fun onFailure() {
            showEpicAccessDeniedDialog()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        appBarLayout = view.findViewById(R.id.default_app_bar_layout)
        // The toolbar may be absent from the layout, hence the null check before setting its
        // title.
        toolbar = view.findViewById(R.id.toolbar)

        if (toolbar != null) {
            toolbar!!.title = application.getString(R.string.activity_patient_home)
        }

        // Primary color is masked to its RGB bits, dropping alpha: 0xFF1E88E5 and 0xFFFFFF gives
        // 0x1E88E5, formatted as "#1E88E5".
        activity?.let { parentActivity ->
            val appTheme = String.format(
                "#%06X",
                ContextCompat.getColor(requireActivity(), R.color.colorPrimary) and 0xFFFFFF
            )
            // API 33 and up use the typed getParcelable; older versions fall back to the untyped
            // overload for the same key.
            val savedLayoutManagerState =
                if (savedInstanceState != null) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        savedInstanceState.getParcelable("LAYOUT_MANAGER", Parcelable::class.java)
                    } else {
                        savedInstanceState.getParcelable<Parcelable>("LAYOUT_MANAGER")
                    }
                } else null
            // The click lambda reads viewModel lazily, which works because it is assigned below
            // under the same activity-present condition before any click can happen. The provider
            // image is loaded only when the view model returns a URL, otherwise the ImageView is
            // left untouched.
            adapter = HomeAdapter(
                parentActivity, appTheme,
                { item -> viewModel.itemSelected(item) },
                { appointment: Appointment, imageView: ImageView ->
                    viewModel.getProviderImageUrl(appointment)?.let { imageUrl ->
                        imageView.loadPersonImage(
                            viewModel.getImageUrlWithAuthorization(imageUrl),
                            requireContext().resources
                                .getDimensionPixelSize(R.dimen.cell_patient_appointment_card_provider_image_diameter)
                        )
                    }
                },
                savedLayoutManagerState,
                { createAuthorizedImageUrl(getPatientPhotoUrl()) },
                { imageView, tintColor, featureId ->
                    imageView.loadHomeIcon(
                        tintColor,
                        featureId
                    )
                })
        }

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.let { rv ->
            rv.layoutManager = LinearLayoutManager(activity)
            // The divider is added only if the drawable resolves; the start and end margin
            // dimensions inset the line on each side.
            val horizontalDivider =
                ContextCompat.getDrawable(view.context, R.drawable.recycler_view_line_divider_styled)
            if (horizontalDivider != null) {
                val useFullWidthLine = rv.resources.getDimensionPixelSize(R.dimen.cell_patient_home_start_margin)
                val spaceOnRight = rv.resources.getDimensionPixelSize(R.dimen.cell_patient_home_end_margin)
                val dividerItemDecoration =
                    RecyclerViewDividerItemDecoration(horizontalDivider, useFullWidthLine, spaceOnRight, false)
                rv.addItemDecoration(dividerItemDecoration)
            }
            rv.adapter = adapter
        }

        // The view model is obtained after the adapter is attached so the first adapterItems
        // emission has a list to fill; ViewModelProvider(this) scopes it to this fragment.
        if (activity != null) {
            viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
            connectAndObserveViewModel()
        }
    }

    override fun getAnalyticsScreenName(): String {
        return application.getString(R.string.screen_name_patient_home)
    }

    /**
     * Unlike handleDeepLinkOther, a DeepLinkInfo arriving before the view model exists is dropped,
     * not kept.
     */
    fun handleDeepLink(deepLinkInfo: DeepLinkInfo?) {
        if (isViewModelInitialized) {
            viewModel.handleDeepLink(deepLinkInfo)
        }
    }

    /**
     * Clears any pending link when delivering directly, so an older stored link is not replayed by
     * connectAndObserveViewModel.
     */
    fun handleDeepLinkOther(deepLink: DeepLink) {
        if (isViewModelInitialized) {
            pendingDeepLink = null
            viewModel.handleDeepLinkOther(deepLink)
        } else {
            pendingDeepLink = deepLink
        }
    }

    override fun loadData() {
        super.loadData()

        if (isViewModelInitialized) {
            // Passes false as the third argument, whereas the request code 1 and 2 result path
            // passes true.
            viewModel.reload(identityManager.identity, identityManager.patient, false)
        }
    }

    /**
     * Must run after viewModel is assigned and after the view exists, since every observer is
     * bound to viewLifecycleOwner and is removed when the view is destroyed.
     */
    fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel(viewModel)
        viewModel.run {
            // The pending link is copied to savedDeepLink but pendingDeepLink itself is left set.
            pendingDeepLink?.let {
                savedDeepLink = it
            }

            adapterItems.observe(viewLifecycleOwner, FunctionDelegateObserver { items ->
                var updatedItems = items
                // Scroll state goes to the adapter before the list is submitted, so the rebuilt
                // appointment row can restore its position.
                adapter?.updateAppointmentScrollState(layoutManagerState)
                adapter?.submitList(updatedItems!!)
                // Sends a focus accessibility event to the first visible row so screen readers
                // announce the refreshed list.
                if (recyclerView?.getChildAt(0) != null) {
                    recyclerView?.getChildAt(0)?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }

                if (viewModel.isSearching) {
                    recyclerView?.requestFocus()
                }

                adapter?.notifyDataSetChanged()
            })
            // This and the following observers act only when getContentIfNotHandled returns
            // content.
            shouldShowToolbar.observe(viewLifecycleOwner, FunctionDelegateObserver { event ->
                event.getContentIfNotHandled()?.let { visible ->
                    if (visible) {
                        showAppBar()
                    } else {
                        hideAppBar()
                    }
                }
            })
            // identity and patient are asserted non-null here, so this event throws if either is
            // missing in identityManager when it fires.
            shouldLaunchEpicAction.observe(viewLifecycleOwner, FunctionDelegateObserver { event ->
                event.getContentIfNotHandled()?.let { epicAction ->
                    epicAction.function.invoke(
                        requireActivity(),
                        identityManager.identity!!,
                        identityManager.patient!!,
                        epicFunctionalityListener,
                        epicAction.values
                    )
                }
            })
            // Unlike the Epic action, this function receives identity and patient as nullable
            // values.
            shouldLaunchMayoFunction.observe(viewLifecycleOwner, FunctionDelegateObserver { event ->
                event.getContentIfNotHandled()?.let { function ->
                    function.invoke(
                        requireActivity(),
                        identityManager.identity,
                        identityManager.patient
                    )
                }
            })
            // Only consumes the event; nothing else is done with it
            searchQueryCleared.observe(viewLifecycleOwner, FunctionDelegateObserver { event ->
                event.getContentIfNotHandled()
            })
            // Safe call on the event itself, so a null emission is ignored rather than throwing.
            shouldHandleDeepLink.observe(viewLifecycleOwner, FunctionDelegateObserver { event ->
                event?.getContentIfNotHandled()?.let { deepLinkInfo ->
                    handleDeepLink(deepLinkInfo)
                }
            })
            epicFunction.observe(viewLifecycleOwner, FunctionDelegateObserver { event ->
                    event.getContentIfNotHandled()?.let { function ->
                        function(requireActivity())
                    }
                }
            )
        }
    }

    /**
     * The Authorization header is added only when an access token exists; with token "abc" it
     * reads "Bearer abc", otherwise the GlideUrl has no extra headers.
     */
    private fun createAuthorizedImageUrl(imageUrl: String): GlideUrl {
        val headers = LazyHeaders.Builder()
        identityManager.identity?.accessToken?.let { headers.addHeader("Authorization", String.format("Bearer %s", it)) }
        return GlideUrl(
            imageUrl,
            headers.build()
        )
    }

    /**
     * Returns an empty string unless both identity and patient are present; sessionId S1 and
     * photoId P9 give the GET_PHOTO base followed by
     * "?applicationId=APPLICATION_ID&sessionId=S1&photoId=P9", with values appended as-is.
     */
    fun getPatientPhotoUrl(): String {
        identityManager.identity?.let { identity ->
            identityManager.patient?.let { patient ->
                return Urls.McAppUrl.get(Urls.McAppUrl.GET_PHOTO) +
                    "?applicationId=APPLICATION_ID&sessionId=" + identity.sessionId +
                    "&photoId=" + patient.photoId
            }
        }
        return ""
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request codes 1 and 2 are handled identically.
            1, 2 -> {
                // Both stay null when the result has no extras, and the nulls are still written to
                // identityManager and passed to reload.
                var identity: Identity? = null
                var patient: Patient? = null

                if (data != null && data.extras != null) {
                    identity = if (Build.VERSION.SDK_INT >= 33) {
                        data.extras!!.getParcelable("CURRENT_IDENTITY", Identity::class.java)
                    } else {
                        data.extras!!.getParcelable<Parcelable>("CURRENT_IDENTITY") as? Identity
                    }
                }
                if (data != null && data.extras != null) {
                    patient = if (Build.VERSION.SDK_INT >= 33) {
                        data.extras!!.getParcelable("CURRENT_PATIENT", Patient::class.java)
                    } else {
                        data.extras!!.getParcelable<Parcelable>("CURRENT_PATIENT") as? Patient
                    }
                }
                identityManager.updateIdentity(identity)
                identityManager.updatePatient(patient)

                viewModel.reload(identity, patient, true)
                // Only this branch and the else branch pass the result on to the superclass.
                super.onActivityResult(requestCode, resultCode, data)
            }
            RequestCode.PATIENT_ACTION_MENU -> {
                if (data != null && data.extras != null) {
                    val identity = if (Build.VERSION.SDK_INT >= 33) {
                        data.extras!!.getParcelable("CURRENT_IDENTITY", Identity::class.java)
                    } else {
                        data.extras!!.getParcelable<Parcelable>("CURRENT_IDENTITY") as? Identity
                    }
                    // Identity is stored and broadcast only when the result actually carries one.
                    if (identity != null) {
                        identityManager.updateIdentity(identity)
                        broadcastIdentityUpdate()
                    }
                }
                if (data != null && data.extras != null) {
                    val patient = if (Build.VERSION.SDK_INT >= 33) {
                        data.extras!!.getParcelable("CURRENT_PATIENT", Patient::class.java)
                    } else {
                        data.extras!!.getParcelable<Parcelable>("CURRENT_PATIENT") as? Patient
                    }
                    if (patient != null) {
                        // Full patient switch only when the id differs from the view model's
                        // current patient and the identity has accounts and a session: current id
                        // 5 and returned id 7 takes this path, while a matching id only refreshes
                        // the stored patient.
                        if (patient.id != viewModel.currentPatient.value?.id &&
                            identityManager.identity?.accounts != null &&
                            identityManager.identity?.sessionId != null
                        ) {
                            identityManager.updatePatient(patient)
                            viewModel.onCurrentPatientChanged(identityManager.patient)
                            // Local broadcast tells other receivers in the app about the new
                            // patient, carrying it under "CURRENT_PATIENT".
                            val intent = Intent("PatientChanged")
                            val bundle = Bundle()
                            bundle.putParcelable("CURRENT_PATIENT", identityManager.patient)
                            intent.putExtras(bundle)
                            if (activity != null) {
                                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent)
                            }
                        } else {
                            identityManager.updatePatient(patient)
                            viewModel.updateCurrentPatient(identityManager.patient)
                        }
                        // The returned action is processed only after the patient is stored, and
                        // only when a patient was present in the result.
                        if (data.extras != null) {
                            val feature = if (Build.VERSION.SDK_INT >= 33) {
                                data.extras!!.getParcelable("ACTION", Feature::class.java)
                            } else {
                                data.extras!!.getParcelable<Parcelable>("ACTION") as? Feature
                            }
                            feature?.let {
                                viewModel.itemSelected(it)
                            }
                        }
                    }
                }
            }
            28 -> {
                // On success the data is reloaded and the upcoming appointments feature is opened;
                // RequestCode.WAITLIST_OFF is a separate result code handled apart.
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.reload(true)
                    val feature = Feature(Feature.FeatureId.UPCOMING_APPOINTMENTS, mode = Feature.Mode.MAYO)
                    viewModel.itemSelected(feature)
                } else if (resultCode == RequestCode.WAITLIST_OFF) {
                    viewModel.onWaitListChanged()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)


        }
    }

    /**
     * Sends the current identity under "CURRENT_IDENTITY" with the "identityUpdated" action;
     * nothing is sent when the fragment is detached.
     */
    private fun broadcastIdentityUpdate() {
        (activity as FragmentActivity?)?.apply {
            val intent = Intent("identityUpdated").apply {
                putExtra("CURRENT_IDENTITY", identityManager.identity)
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Also caches the state in layoutManagerState so the next list update in this instance
        // uses it.
        adapter?.getAppointmentScrollState()?.let {
            layoutManagerState = it
            outState.putParcelable("LAYOUT_MANAGER", it)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Overwrites layoutManagerState, with null when there is no saved bundle.
        layoutManagerState =
            if (savedInstanceState != null) {
                if (Build.VERSION.SDK_INT >= 33) {
                    savedInstanceState.getParcelable("LAYOUT_MANAGER", Parcelable::class.java)
                } else {
                    savedInstanceState.getParcelable<Parcelable>("LAYOUT_MANAGER")
                }
            } else null
    }

    /**
     * Forwards identity changes to the view model only once it exists; earlier changes are picked
     * up by its initial load instead.
     */
    public override fun updateDisplayForIdentityChange() {
        super.updateDisplayForIdentityChange()

        if (isViewModelInitialized) {
            viewModel.onIdentityUpdated(identityManager.identity, identityManager.patient)
        }
    }

    fun showAppBar() {
        appBarShown = true
        appBarLayout.visibility = View.VISIBLE
        appBarLayout.setExpanded(true, true)
        // Places the list directly below the app bar.
        recyclerView?.y = appBarLayout.y + appBarLayout.height
        val parentActivity = activity
        val bottomTabView = parentActivity?.findViewById<View>(R.id.activity_main_tab_tab_layout_divider)
        // Height reaches from the list top to the bottom tab divider plus 44dp: divider y 1800,
        // list y 200 and 44dp at density 2 give 1800 - 200 + 88 = 1688. Without the divider it
        // uses screen height minus 57dp, status bar and app bar height.
        val height: Int = if (parentActivity != null && bottomTabView != null) {
            bottomTabView.y.toInt() - (recyclerView?.y?.toInt() ?: 0) + Screen.pxFromDp(activity, 44f).toInt()
        } else {
            Screen.getHeight(activity) - Screen.pxFromDp(activity, 57f).toInt() - Screen.getStatusBarHeight(activity) - appBarLayout.height
        }
        val params = recyclerView?.layoutParams
        if (params != null) {
            params.height = height
        }
        // Only the layout params are changed here; postInvalidate schedules a redraw.
        recyclerView?.postInvalidate()
    }

    fun hideAppBar() {
        appBarShown = false
        appBarLayout.setExpanded(false, true)
        appBarLayout.visibility = View.GONE
        // With the app bar gone, the list moves to the top and its height ends at the divider's y,
        // or at screen height minus 57dp and the status bar when no divider is found.
        recyclerView?.y = 0f
        val parentActivity = activity
        val bottomTabView = parentActivity?.findViewById<View>(R.id.activity_main_tab_tab_layout_divider)
        val height = if (parentActivity != null && bottomTabView != null) {
            bottomTabView.y.toInt()
        } else {
            Screen.getHeight(activity) - Screen.pxFromDp(activity, 57f).toInt() - Screen.getStatusBarHeight(activity)
        }
        val params = recyclerView?.layoutParams
        if (params != null) {
            params.height = height
        }
        recyclerView?.postInvalidate()
    }
}
