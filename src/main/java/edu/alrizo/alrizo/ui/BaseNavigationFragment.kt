/*
 * Connects a BaseViewModel's observable events to fragment actions: toolbar titles, a secondary
 * app bar, activity starts and results, permission requests, path launches, and a loading and
 * data-state overlay. The current identity and patient live in IdentityManager. They change
 * through login results and the local broadcasts "identityUpdated" and "PatientChanged", and every
 * patient change sends "patientUserSignedIn" carrying both values. onResume records authentication
 * and then either launches login or calls loadData, the main hook subclasses override. A subclass
 * must call connectAndObserveViewModel once its view exists, because the observers use
 * viewLifecycleOwner and the login result handler uses the stored view model.
 */
package edu.alrizo.alrizo.ui

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.transition.Slide
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.fragment.dialog.DialogFragment
import edu.alrizo.alrizo.fragment.dialog.ModalProgressDialogFragment
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.login.LoginActivity
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.AppActivityResult
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.AppPermissionsRequest
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.NavProperties
import edu.alrizo.alrizo.utility.Pdf
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.UserPreferences
import edu.alrizo.alrizo.utility.authentication.AuthenticationManager
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelper
import edu.alrizo.alrizo.utility.navigation.PathManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Screens extend this class and override the open hooks: loadData, onLoginSuccess, onLoginFailure,
 * updateDisplayForIdentityChange, getAnalyticsScreenName, updateToolbarTitle and the dialog
 * helpers.
 */
@AndroidEntryPoint
open class BaseNavigationFragment : Hilt_BaseNavigationFragment() {

    /**
     * Hilt injects these fields when the fragment attaches, so they can be used from onCreate
     * onward.
     */
    @Inject
    lateinit var application: Application
    @Inject
    lateinit var authenticationManager: AuthenticationManager
    @Inject
    lateinit var identityManager: IdentityManager
    @Inject
    lateinit var logoutHelper: LogoutHelper
    /**
     * Assigned only by connectAndObserveViewModel. Until then any access throws, so subclasses can
     * call isViewModelInitialized to check first.
     */
    private lateinit var viewModel: BaseViewModel

    // Modal dialog for communicating loading status to the user
    private var modalProgressDialog: ModalProgressDialogFragment? = null
    // Base Toolbar to display title
    var toolbar: Toolbar? = null
    /**
     * Written by setCurrentPatient as a local copy. getCurrentPatient reads IdentityManager
     * instead, not this field.
     */
    internal var currentPatient: Patient? = null

    @Inject
    lateinit var trackingManager: TrackingManager

    /**
     * Holds the most recently inflated custom title, replaced on each getCustomTitleView call with
     * a non-zero id.
     */
    private var customTitleView: TextView? = null

    /**
     * Callback for the result of the Login Activity
     */
    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // registerForActivityResult must run before the fragment reaches CREATED. Running it as a
        // field initializer meets that rule, and launchLogin can then use the launcher at any
        // later point.
        handleLoginResult(it)
    }

    /**
     *  Broadcast Receiver that receives broadcast notifications when the current identity is selected. The base fragment will update and reload data in response to this broadcast. This common code assumes that child fragments want to reload data in response to the identity being updated.
     */
    private val identityReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            if (extras != null) {

                setCurrentIdentity(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    extras.getParcelable(
                        "CURRENT_IDENTITY",
                        Identity::class.java
                    )
                } else {
                    extras.getParcelable<Parcelable>("CURRENT_IDENTITY") as? Identity
                })

                setCurrentPatient(null)
                loadData()
            }
        }
    }

    /**
     *  Broadcast Receiver that receives broadcast notifications when the current identity is selected. The base fragment will update and reload data in response to this broadcast. This common code assumes that child fragments want to reload data in response to the identity being updated
     */
    private val identityPatientReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            if (extras != null) {

                setCurrentIdentity(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    extras.getParcelable("CURRENT_IDENTITY", Identity::class.java)
                } else {
                    extras.getParcelable<Parcelable>("CURRENT_IDENTITY") as? Identity
                })

                setCurrentPatient(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    extras.getParcelable(
                        "CURRENT_PATIENT",
                        Patient::class.java
                    )
                } else {
                    extras.getParcelable<Parcelable>("CURRENT_PATIENT") as? Patient
                })

                loadData()
            }
        }
    }

    /**
     *  Broadcast Receiver that receives broadcast notifications when the current identity is updated. The base fragment will update the display in response to this broadcast.
     */
    private val identityUpdatedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Acts only when the broadcast carries an identity. When the patient key is absent, the
        // current patient is kept rather than cleared.
        override fun onReceive(context: Context, intent: Intent) {

            // The event bundle holds the Identity and may also hold the Patient

            // Received a identity event
            if (intent.extras?.containsKey("CURRENT_IDENTITY") == true) {
                setCurrentIdentity(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.extras!!.getParcelable(
                        "CURRENT_IDENTITY",
                        Identity::class.java
                    )
                } else {
                    intent.extras!!.getParcelable<Parcelable>("CURRENT_IDENTITY") as? Identity
                })

                // Received a patient event
                if (intent.extras?.containsKey("CURRENT_PATIENT") == true) {
                    setCurrentPatient(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.extras!!.getParcelable(
                            "CURRENT_PATIENT",
                            Patient::class.java
                        )
                    } else {
                        intent.extras!!.getParcelable<Parcelable>("CURRENT_PATIENT") as? Patient
                    })
                }

                // Subclasses only refresh what is on screen here. Unlike a full reload, loadData
                // is not called.
                updateDisplayForIdentityChange()
            }
        }
    }

    /**
     *  Broadcast Receiver that receives broadcast notifications when the current patient is changed. The base fragment will update the current patient in response to this broadcast.
     */
    private val patientChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            if (extras != null) {
                // Received a patient event
                val patient = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    extras.getParcelable(
                        "CURRENT_PATIENT",
                        Parcelable::class.java
                    )
                } else {
                    extras.getParcelable<Parcelable>("CURRENT_PATIENT")
                }
                // A "PatientChanged" broadcast without a patient is ignored, so it never clears
                // the selected patient. Only a non-null value is cast and stored.
                if (patient != null){
                    // setCurrentPatient sends "patientUserSignedIn" rather than "PatientChanged",
                    // so this receiver does not trigger itself again.
                    setCurrentPatient(patient as Patient?)
                }
            }
        }
    }

    /**
     * Shows the access denied dialog when Epic functionality fails.
     */
    private var epicListener: EpicLibrary.EpicFunctionalityListener =
        object : EpicLibrary.EpicFunctionalityListener {
            override fun onFailure() = showEpicAccessDeniedDialog()
        }

    /**
     * Runs inside lifecycleScope, so the launch is cancelled with the fragment's lifecycle.
     * Nothing happens if the fragment is no longer attached to an activity.
     */
    private fun launchPath(path: String) {
        lifecycleScope.launch {
            activity?.let {
                // The freshly built bundle carries only the current identity and patient; any that
                // is null is simply left out.
                PathManager.launchActivity(it, path, addIdentityToBundle(), epicListener)
            }
        }
    }

    /**
     * Navigation is skipped entirely when the properties carry no bundle.
     */
    private fun navigateWith(navProperties: NavProperties) {
        navProperties.bundle?.let { bundle ->
            lifecycleScope.launch {
                activity?.let {
                    PathManager.launchActivityByPath(
                        it,
                        navProperties.featurePathId,
                        addIdentityToBundle(bundle),
                        epicListener
                    )
                }
            }
        }
    }

    /**
     * There are three outcomes. RESULT_OK with an identity leads to onLoginSuccess. Any other
     * result code leads to onLoginFailure. RESULT_OK without data, extras or an identity triggers
     * neither hook.
     */
    private fun handleLoginResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { data ->
                data.extras?.let { extras ->
                    val identity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        extras.getParcelable(
                            "CURRENT_IDENTITY",
                            Identity::class.java
                        )
                    } else {
                        extras.getParcelable<Parcelable>("CURRENT_IDENTITY") as? Identity
                    }
                    identity?.let {
                        // The identity is stored before the patient, so the broadcast from
                        // setCurrentPatient already includes it.
                        setCurrentIdentity(it)
                        val patient = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            extras.getParcelable(
                                "CURRENT_PATIENT",
                                Patient::class.java
                            )
                        } else {
                            extras.getParcelable<Parcelable>("CURRENT_PATIENT") as? Patient
                        }
                        // When the login result has no patient, the previously selected patient
                        // stays in place. That older patient is then what onIdentityUpdated
                        // receives on the next line.
                        patient?.let { setCurrentPatient(it) }
                        // This throws if connectAndObserveViewModel has not run before the login
                        // result arrives.
                        viewModel.onIdentityUpdated(it, getCurrentPatient())
                        onLoginSuccess()
                    }
                }
            }
        } else {
            onLoginFailure()
        }
    }

    private fun onActionClick(
        stateModel: DataStateModel,
        userAction: (actionId: Int) -> Unit,
        v: View?
    ) {
        // The click is forwarded only when the model has an action id. A model with a userAction
        // but no id makes the button do nothing.
        stateModel.actionId?.let { actionId ->
            userAction(stateModel.actionId)
        }
    }

    /**
     * Shows the secondary app bar and its shadow, then fills in the optional back label, title and
     * secondary action from the event.
     */
    private fun handleSecondaryAppBar(
        baseFragment: BaseNavigationFragment,
        viewModel: BaseViewModel,
        event: SingleLiveEvent<BaseViewModel.SecondaryAppBar>
    ) {
        event.contentIfNotHandled?.let { loadData ->
            val secondaryAppbar =
                baseFragment?.view?.findViewById<LinearLayout>(R.id.secondary_app_bar)
            secondaryAppbar?.visibility = View.VISIBLE
            baseFragment?.view?.findViewById<View>(R.id.app_bar_shadow)?.visibility = View.VISIBLE


            // Handle back/primary action
            var actionViewBack = secondaryAppbar?.findViewById<LinearLayout?>(R.id.action_view_back)
            loadData.primaryActionLabel?.let {
                val backLabelId = it.stringId
                secondaryAppbar?.findViewById<TextView>(R.id.action_view_back_label)?.let { label ->
                    label.text = baseFragment.getString(backLabelId)
                }
            }
            // The back listener is attached even when no primary label was supplied, so the
            // layout's default label still triggers back navigation.
            actionViewBack?.setOnClickListener {
                onBackClick(viewModel, secondaryAppbar, baseFragment, it)
            }

            // Handle toolbar title
            loadData.toolbarTitle?.let {
                secondaryAppbar?.findViewById<TextView>(R.id.nav_title)?.let { toolbarTitle ->
                    toolbarTitle.text = it
                }
            }

            // Handle secondary action
            loadData.secondaryActionLabel?.let {
                val labelResId = it.stringId
                secondaryAppbar?.findViewById<TextView>(R.id.action_view_close)?.let { closeTextView ->
                    closeTextView.text = baseFragment.getString(labelResId)
                    closeTextView?.visibility = View.VISIBLE
                    closeTextView.setOnClickListener {
                        onCloseClick(viewModel, closeTextView, it)
                    }
                }
            }
        }
    }

    /**
     * The shown label text is logged before the activity handles back. If the label view is
     * missing, the logged value is the literal string "null", because toString is called on a null
     * receiver.
     */
    private fun onBackClick(
        viewModel: BaseViewModel,
        secondaryAppbar: LinearLayout?,
        baseFragment: BaseNavigationFragment,
        v: View?
    ) {
        // Log the back event
        val backLabel = secondaryAppbar?.findViewById<TextView>(R.id.action_view_back_label)
        viewModel.onBackEvent(backLabel?.text.toString())
        baseFragment.requireActivity().onBackPressed()
    }

    private fun onCloseClick(
        viewModel: BaseViewModel,
        text: TextView,
        v: View?
    ) {
        // The close is logged with the visible text first. The view model is then asked to finish
        // with a fixed result object.
        viewModel.onCloseEvent(text.text.toString())
        viewModel.finishWithResult(AppActivityResult(33))
    }

    private fun observeTitle(baseFragment: BaseNavigationFragment, loadData: Int?) {
        // Converts the resource id to a string, and a null title value clears the toolbar title.
        baseFragment.updateToolbarTitle(baseFragment?.getString(loadData!!))
    }

    private fun observeTitleVarArg(
        baseFragment: BaseNavigationFragment,
        loadData: VarArgResourceString
    ) {
        // Fills the format arguments of the string resource from the spread strings array. For
        // example, id "Hello %1$s" with strings ["Ann"] gives "Hello Ann".
        baseFragment.updateToolbarTitle(baseFragment?.getString(loadData.stringId, *loadData.strings))
    }

    private fun observeTitleString(baseFragment: BaseNavigationFragment, loadData: String?) {
        baseFragment.updateToolbarTitle(loadData)
    }

    /**
     * When the event has a request code, the activity is started for a result. Otherwise it is a
     * plain start. Finishing the host activity afterward happens only when the event asks for it,
     * and it still applies when the intent is null.
     */
    private fun handleNewIntent(
        baseFragment: BaseNavigationFragment,
        event: SingleLiveEvent<AppIntent>
    ) {
        event.contentIfNotHandled?.let { startActivity ->
            startActivity?.intent?.let { intent ->
                startActivity?.requestCode?.let { requestCode ->
                    baseFragment.startActivityForResult(intent,
                        requestCode as Int
                    )
                } ?: run {
                    baseFragment.startActivity(intent)
                }
            }
            if (startActivity.shouldFinishCurrentActivity) {
                baseFragment.requireActivity().finish()
            }
        }
    }

    /**
     * Follows the same start-then-maybe-finish order as handleNewIntent, but reads the intent
     * directly from the event without the extra casts.
     */
    private fun handleAppIntent(
        baseFragment: BaseNavigationFragment,
        event: SingleLiveEvent<AppIntent>
    ) {
        event.contentIfNotHandled?.let { loadData ->
            loadData.intent?.let {
                loadData.requestCode?.let { requestCode ->
                    baseFragment.startActivityForResult(
                        loadData.intent,
                        requestCode
                    )
                } ?: run {
                    baseFragment.startActivity(loadData.intent)
                }
            }
            if (loadData.shouldFinishCurrentActivity) {
                baseFragment.requireActivity().finish()
            }
        }
    }

    private fun showAppDialog(baseFragment: BaseNavigationFragment, loadData: AppAlertDialog?) {
        if (loadData != null && loadData.isShowing()) {
            loadData.show(baseFragment.requireActivity())
        }
    }

    private fun handleActivityResult(
        baseFragment: BaseNavigationFragment,
        event: SingleLiveEvent<AppActivityResult>?
    ) {
        // The result is set with the intent when one exists and without it otherwise. The host
        // activity is then always finished, so this event ends the screen.
        event?.contentIfNotHandled?.let { loadData ->
            loadData.intent?.let {
                baseFragment.requireActivity().setResult(loadData.resultCode, loadData.intent)
            } ?: baseFragment.requireActivity().setResult(loadData.resultCode)
            baseFragment.requireActivity().finish()
        }
    }

    private fun handlePermissionsRequest(
        baseFragment: BaseNavigationFragment,
        event: SingleLiveEvent<AppPermissionsRequest>?
    ) {
        // Permissions are requested through the fragment rather than the activity, so the result
        // comes back to this fragment's permission callback with the same request code.
        event?.contentIfNotHandled?.let { loadData ->
            baseFragment.requestPermissions(
                loadData.permissions.toTypedArray(),
                loadData.requestCode
            )
        }
    }

    private fun handleLaunchPath(baseFragment: BaseNavigationFragment, event: SingleLiveEvent<String>) {
        event.contentIfNotHandled?.let { loadData ->
            baseFragment.launchPath(loadData)
        }
    }

    private fun handleLaunchPathWithNavProperties(
        baseFragment: BaseNavigationFragment,
        event: SingleLiveEvent<NavProperties>
    ) {
        event.contentIfNotHandled?.let { loadData ->
            baseFragment.navigateWith(loadData)
        }
    }

    /**
     * A loading state hides the data-state overlay and switches the spinner by loadingComplete. An
     * error is tracked under the screen name, when one exists, and then rendered. An empty result
     * is rendered without tracking.
     */
    private fun handleDataState(
        baseFragment: BaseNavigationFragment,
        viewModel: BaseViewModel,
        loadData: BaseViewModel.DataState
    ) {
        when (loadData) {
            is BaseViewModel.DataState.LoadingState -> {
                baseFragment?.hideDataState()
                when (loadData.loadingComplete) {
                    true -> baseFragment?.hideLoadingProgress()
                    false -> baseFragment?.showLoadingProgress()
                }
            }
            is BaseViewModel.DataState.LoadError -> {
                // Screens that return null from getAnalyticsScreenName still show the error state;
                // only the tracking event is skipped.
                baseFragment.getAnalyticsScreenName()?.let { screenName ->
                    baseFragment.trackingManager.trackEvent(
                        screenName,
                        getEventDetailMap(
                            viewModel.getTrackingString(R.string.event_error_server),
                            viewModel.getTrackingString(R.string.event_type_oops),
                            viewModel.getTrackingString(R.string.event_detail_oops_api_error)
                        )
                    )
                }

                baseFragment.renderDataState(loadData.stateModel)
            }
            is BaseViewModel.DataState.NoData -> {
                baseFragment.renderDataState(loadData.stateModel)
            }
        }
    }

    /**
     * By default this fills a new bundle. A bundle that is passed in is changed in place and
     * returned, and an absent identity or patient adds no key.
     */
    private fun addIdentityToBundle(bundle: Bundle = Bundle()): Bundle {
        getCurrentIdentity()?.let {
            bundle.putParcelable("CURRENT_IDENTITY", it)
        }
        getCurrentPatient()?.let {
            bundle.putParcelable("CURRENT_PATIENT", it)
        }
        return bundle
    }

    //region Data State
    fun hideDataState() {
        // All of these lookups go through the fragment view, so they do nothing once the view is
        // gone.
        view?.findViewById<ConstraintLayout>(R.id.data_state_layout)?.visibility = View.GONE
    }

    /**
     * Hide the loading progress indicator when data is loaded
     */
    fun hideLoadingProgress() {
        view?.findViewById<ConstraintLayout>(R.id.loading_progress_layout)?.visibility = View.GONE
    }

    /**
     * Launch Activity that handles the user login
     */
    fun launchLogin() {
        val intent = Intent(activity, LoginActivity::class.java)
        // SINGLE_TOP prevents a second login activity from being created when one is already on
        // top of the task.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        loginLauncher.launch(intent)
    }

    /**
     * Notify other business objects interest in the [Patient] and [Identity] that the User has signed in
     */
    fun broadcastUserSignedIn() {
        // Other components listening on the activity's LocalBroadcastManager receive this
        // broadcast with the same keys that the receivers here read.
        val intent = Intent("patientUserSignedIn")
        intent.putExtras(addIdentityToBundle())

        // If the fragment is detached, no broadcast is sent, even though the identity has already
        // been updated.
        activity?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
    }

    /**
     * Only an authenticated user gets a new last-auth timestamp, set to the current time, and a
     * reset of the idle timer.
     */
    fun recordAuthentication() {
        if (authenticationManager.isAuthenticated) {
            UserPreferences(context).prefLastAuth = Calendar.getInstance()
            EpicLibrary.Companion.resetIdleTimer()
        }
    }

    /**
     * This must run while the view exists, because viewLifecycleOwner throws before onCreateView
     * and after onDestroyView. The observers are removed when the view is destroyed. Calling it
     * twice for one view adds a second set of observers.
     */
    open fun connectAndObserveViewModel(viewModel: BaseViewModel) {
        this.viewModel = viewModel
        viewModel.secondaryAppBar.observe(
            viewLifecycleOwner,
            FunctionObserver { t -> handleSecondaryAppBar(this, viewModel, t) })
        viewModel.title.observe(
            viewLifecycleOwner,
            FunctionObserver { t -> observeTitle(this, t) })
        viewModel.titleVarArg.observe(
            viewLifecycleOwner,
            FunctionObserver { t -> observeTitleVarArg(this, t) })
        viewModel.titleString.observe(
            viewLifecycleOwner,
            FunctionObserver { t -> observeTitleString(this, t) })
        viewModel.newIntent.observe(
            viewLifecycleOwner,
            FunctionObserver { event -> handleNewIntent(this, event) })
        viewModel.appIntent.observe(
            viewLifecycleOwner,
            FunctionObserver { event -> handleAppIntent(this, event) })
        viewModel.appDialog.observe(
            viewLifecycleOwner,
            FunctionObserver { loadData -> showAppDialog(this, loadData) })
        viewModel.appActivityResult.observe(
            viewLifecycleOwner,
            FunctionObserver { event -> handleActivityResult(this, event) })
        viewModel.appPermissionsRequest.observe(
            viewLifecycleOwner,
            FunctionObserver { event -> handlePermissionsRequest(this, event) })
        viewModel.launchPath.observe(
            viewLifecycleOwner,
            FunctionObserver { event -> handleLaunchPath(this, event) })
        viewModel.launchPathWithNavProperties.observe(
            viewLifecycleOwner,
            FunctionObserver { event -> handleLaunchPathWithNavProperties(this, event) })
        // Loading, error and empty states all come through this one stream and are handled by
        // handleDataState.
        viewModel.dataStateObservable.observe(
            viewLifecycleOwner,
            FunctionObserver { loadData -> handleDataState(this, viewModel, loadData) })
    }

    open fun getAnalyticsScreenName(): String? {
        return null
    }

    /**
     * An id of 0 means no custom title and returns null. Any other id inflates a new title view,
     * stores it in customTitleView and returns it.
     */
    open fun getCustomTitleView(@StringRes customTitleResId: Int): TextView? {
        if (customTitleResId != 0) {
            val customTitleView = View.inflate(
                context,
                R.layout.textview_custom_title,
                null
            )
            this.customTitleView =
                customTitleView.findViewById<View>(R.id.custom_textview_title) as TextView?
            this.customTitleView?.setText(customTitleResId)
            return this.customTitleView
        }
        return null
    }

    fun getCurrentIdentity(): Identity? {
        return identityManager!!.identity
    }

    fun getCurrentPatient(): Patient? {
        return identityManager!!.patient
    }

    /**
     * While logout is still in progress, login is never requested. After that, the authentication
     * manager decides.
     */
    open fun isLoginNeeded(): Boolean {
        if (!logoutHelper.isLogoutComplete) {
            return false
        }
        return authenticationManager!!.requiresReauthentication()
    }

    fun isViewModelInitialized(): Boolean {
        return ::viewModel.isInitialized
    }

    /**
     * The spinner is hidden and the overlay shown around the filling step. Only the fields present
     * in the model are written, so an absent title or message keeps any text from an earlier
     * render.
     */
    fun renderDataState(stateModel: DataStateModel) {
        hideLoadingProgress()
        view
            ?.findViewById<ConstraintLayout>(R.id.data_state_layout)
            ?.let { view ->
                stateModel?.let { model ->
                    model.imageResourceId?.let {
                        view.findViewById<AppCompatImageView>(R.id.data_state_icon_holder)
                            .setImageResource(it as Int)
                    }

                    model.titleText?.let {
                        view.findViewById<TextView>(R.id.data_state_title).text =
                            it.format(view.context)
                    }

                    model.subTitleText?.let {
                        view.findViewById<TextView>(R.id.data_state_subtitle).text =
                            it.format(view.context)
                    }

                    model.messageText?.let {
                        view.findViewById<TextView>(R.id.data_state_message).text =
                            it.format(view.context)
                    }

                    // For example, a model with a title and no userAction sets the title and makes
                    // the action card INVISIBLE. That keeps its space, unlike GONE.
                    val actionView = view.findViewById<CardView>(R.id.data_state_action_view)
                    val actionTextView =
                        view.findViewById<TextView>(R.id.data_state_action_view_text)
                    val userAction = model.userAction
                    if (userAction != null) {
                        // Without actionText, the card keeps its previous label but still gets the
                        // new click handler.
                        model.actionText?.let {
                            actionTextView.text = it.format(actionView.context)
                        }
                        actionView.visibility = View.VISIBLE
                        actionView.setOnClickListener { v: View ->
                            onActionClick(model, userAction, v)
                        }
                    } else {
                        actionView.visibility = View.INVISIBLE
                    }
                }
            }
        showDataState()
    }

    //endregion

    //region Method Overrides
    open fun loadData() {}
    //endregion

    //region Authentication - render authenticated ui or login required ui
    /**
     * Do onCreate initialization
     *
     * @param savedInstanceState bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both the enter and return transitions slide in from the end edge, so arrival and back
        // navigation move the same way.
        enterTransition = Slide(Gravity.END)
        returnTransition = Slide(Gravity.END)
        // Receivers are registered against the activity in onCreate, not against the view.
        // Broadcasts can therefore arrive while no view exists, and updateDisplayForIdentityChange
        // must allow for that.
        activity?.let {
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(identityUpdatedReceiver, IntentFilter("identityUpdated"))
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(patientChangedReceiver, IntentFilter("PatientChanged"))
        }
    }

    /**
     * Do onDestroy clean up of broadcast receivers
     */
    override fun onDestroy() {
        // Unregistering happens only while the fragment is still attached to an activity.
        activity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(identityReceiver)
            LocalBroadcastManager.getInstance(it).unregisterReceiver(identityPatientReceiver)
            LocalBroadcastManager.getInstance(it).unregisterReceiver(identityUpdatedReceiver)
            LocalBroadcastManager.getInstance(it).unregisterReceiver(patientChangedReceiver)

            // The downloads directory is cleared every time a fragment of this type is destroyed,
            // not only when the activity finishes.
            Pdf.clearDownloadsDirectory(it)
        }
        super.onDestroy()
    }

    open fun onLoginFailure() {}

    open fun onLoginSuccess() {}

    /**
     * The order matters: the screen view is tracked, the title is announced for accessibility,
     * authentication is recorded, and only then does the code choose between login and loadData.
     * Because of this, loadData runs on every resume that needs no login.
     */
    override fun onResume() {
        super.onResume()
        getAnalyticsScreenName()?.let { trackingManager.trackView(it) }
        toolbar?.title?.let {
            toolbar?.announceForAccessibility(it.toString())
        }
        recordAuthentication()
        if (isLoginNeeded()) {
            launchLogin()
        } else {
            loadData()
        }
    }

    /**
     * Does nothing when no dialog is held, and always leaves the reference null.
     */
    fun removeModalProgressDialog() {
        modalProgressDialog?.dismiss()
        modalProgressDialog = null
    }
    //endregion

    //region Helpers

    fun setCurrentIdentity(identity: Identity?) {
        identityManager!!.updateIdentity(identity)
    }

    // Set the patient and broadcast the patient is selected
    fun setCurrentPatient(patient: Patient?) {
        currentPatient = patient
        identityManager!!.updatePatient(patient)
        broadcastUserSignedIn()
    }

    open fun showDialog(
        titleText: String? = null,
        messageText: String? = null,
        posButtonText: String? = null,
        negButtonText: String? = null,
        neutralButtonText: String? = null,
        listener: DialogFragment.DialogFragmentListener? = null,
        cancelable: Boolean = true,
        @StringRes customTitleResId: Int = 0
    ) {
        // An exception from building or showing the dialog, such as showing it after state is
        // saved, is printed and not rethrown. Nothing is shown when the fragment has no activity.
        try {
            if (activity != null) {
                val dialogFragment = DialogFragment()
                dialogFragment.setTitleText(titleText)
                dialogFragment.setMessageText(messageText)
                dialogFragment.setPositiveButtonText(posButtonText)
                dialogFragment.setNegativeButtonText(negButtonText)
                dialogFragment.setNeutralButtonText(neutralButtonText)
                dialogFragment.setDialogFragmentListener(listener)
                dialogFragment.setIsCancelable(cancelable)
                // Cancelability is set on the wrapper's own field and also on the framework flag,
                // so both the wrapper and the fragment dialog follow it.
                dialogFragment.isCancelable = cancelable
                dialogFragment.setCustomTitleView(getCustomTitleView(customTitleResId))
                dialogFragment.show(requireActivity().supportFragmentManager, "fragment_dialog")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Strings are read through the injected application, so building the dialog text does not
     * depend on the fragment's context.
     */
    open fun showEpicAccessDeniedDialog() = showDialog(
        application.getString(R.string.were_sorry),
        application.getString(R.string.fragment_native_my_chart_new_access_denied_dialog_message),
        application.getString(R.string.ok),
        null,
        null,
        BaseNavigationFragmentShowEpicAccessDeniedDialogClosure()
    )

    /**
     * Each call first dismisses any earlier dialog still held, then replaces the stored reference.
     * By default the dialog cannot be cancelled, and it is not shown when there is no fragment
     * manager.
     */
    fun showModalProgressDialog(cancelable: Boolean = false) {
        removeModalProgressDialog()
        modalProgressDialog = ModalProgressDialogFragment()
        // The flags travel as fragment arguments, so the dialog gets them back when the system
        // recreates it.
        val bundle = Bundle()
        bundle.putBoolean("IS_CANCELABLE", cancelable)
        bundle.putInt("COLOR", Color.WHITE)
        modalProgressDialog?.arguments = bundle

        // When there is no fragment manager, the dialog is still stored, and a later
        // removeModalProgressDialog dismisses it.
        fragmentManager?.let { fragmentManager ->
            modalProgressDialog?.show(fragmentManager, "fragment_modal_dialog")
        }
    }

    fun showDataState() {
        view?.findViewById<ConstraintLayout>(R.id.data_state_layout)?.visibility = View.VISIBLE
    }

    /**
     * Show the loading progress indicator
     */
    fun showLoadingProgress() {
        view?.findViewById<ConstraintLayout>(R.id.loading_progress_layout)?.visibility =
            View.VISIBLE
    }

    open fun updateDisplayForIdentityChange() {}

    /**
     * A null title clears the toolbar. Nothing happens while toolbar is unassigned, and the
     * onResume accessibility announcement is skipped in that case too.
     */
    open fun updateToolbarTitle(title: String? = null) {
        toolbar?.title = title
    }
}
