/*
 * Hosts the main screen: a top toolbar, a bottom navigation bar and a nav host whose NavController
 * drives the fragment destinations. onCreate sets the layout, locks portrait and runs feature flag
 * setup before setupNavigation. That method wires the toolbar and bottom bar to the NavController
 * and only then connects the LiveData observers, so any observer that navigates finds
 * navController assigned. Events from the shared and main view models arrive as wrappers and
 * become navigation, activity launches, permission requests or menu redraws. The options menu is
 * rebuilt from identity and alert state. Identity or patient changes, from the accounts result or
 * the overridden setters, refresh patient navigation.
 */
package edu.alrizo.alrizo.ui.navigation

import android.Manifest
import android.annotation.SuppressLint
import android.app.ComponentCaller
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.OptIn
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.badge.ExperimentalBadgeUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView.LABEL_VISIBILITY_LABELED
import com.alrizo.patient.R
import com.belnovel.mobile.BelnovelMobile
import com.belnovel.mobile.ble.PassiveBluetoothManager
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.utility.navigation.FeaturePathId

/**
 * Hilt injects through the generated base class; sharedViewModel, identityManager, the navigation
 * managers and the identity and patient properties overridden below come from that base class
 * chain.
 */
@AndroidEntryPoint
class MainNavigationActivity : Hilt_MainNavigationActivity() {

    /**
     * The platform's default two-argument version forwards to the one-argument onNewIntent, so
     * calling super here still reaches processNewIntent.
     */
    override fun onNewIntent(intent: Intent, caller: ComponentCaller) {
        super.onNewIntent(intent, caller)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents delivered to the running activity go to the view model for processing; nothing
        // here navigates directly.
        processNewIntent(intent)
    }

    /**
     * Assigned in setupNavigation from the nav host fragment; reading it before onCreate reaches
     * that point throws UninitializedPropertyAccessException.
     */
    lateinit var navController: NavController
    lateinit var bottomNavigationView: BottomNavigationView
    /**
     * Built with the four top-level destinations, no openable drawer layout and a fallback up
     * listener that reports false.
     */
    lateinit var appBarConfiguration: AppBarConfiguration

    lateinit var toolbar: MaterialToolbar

    /**
     * Scoped to this activity through ViewModelProvider, so the instance survives configuration
     * changes; it is created on first access.
     */
    val mainViewModel: MainNavigationViewModel by lazy {
        ViewModelProvider(this).get(MainNavigationViewModel::class.java)
    }

    @OptIn(ExperimentalBadgeUtils::class)
    private fun connectAndObserveViewModel() {
        // The shared hookup runs before the top bar views are looked up once and captured by the
        // observers below.
        connectAndObserveSharedViewModel()

        // top app bar
        val mayoShieldView = findViewById<ImageView>(R.id.icon_mayo_shield)
        val tabTitleView = findViewById<TextView>(R.id.tab_title)
        val topNavActionLayout = findViewById<LinearLayout>(R.id.top_nav_action_view)
        val actionViewTitleView = findViewById<TextView>(R.id.action_view_title)

        // handle updating top app nav bar title
        sharedViewModel.topNavTabTitle.observe(this) { tabTitle ->
            if (tabTitle.isNotBlank()) {
                // The title view's visibility is also written by the shield observer, so whichever
                // of the two fires last decides it.
                tabTitleView.visibility = View.VISIBLE
                topNavActionLayout.visibility = View.GONE
                tabTitleView.text = tabTitle
            } else {
                // A blank title switches to the action layout, whose text is read from
                // topNavActionTitle at this moment and whose click pops the back stack; the title
                // view's visibility is left as it was.
                tabTitleView.text = ""

                topNavActionLayout.visibility = View.VISIBLE
                actionViewTitleView.text = sharedViewModel.topNavActionTitle
                topNavActionLayout.setOnClickListener { view -> onTopNavBackClicked(view) }
            }
        }

        // handle update of top nav Mayo shield visibility
        sharedViewModel.mayoShieldVisible.observe(this){ mayoShieldVisible ->
            when (mayoShieldVisible) {
                // Showing the shield icon hides the tab title and hiding it shows the title; a
                // later non-blank title makes the title visible again regardless of this flag.
                true -> {
                    mayoShieldView.visibility = View.VISIBLE
                    tabTitleView.visibility = View.GONE
                }
                false -> {
                    mayoShieldView.visibility = View.GONE
                    tabTitleView.visibility = View.VISIBLE
                }
            }
        }

        // handle updating top app nav bar alerts badge
        sharedViewModel.updateAlertsBadge.observe(this) { shouldRedrawMenu ->
            if (shouldRedrawMenu.getContentIfNotHandled() == true) {
                // Invalidating the menu makes the framework call onPrepareOptionsMenu again, which
                // recomputes the alert badge from shouldShowAlertBadge.
                invalidateOptionsMenu()
            }
        }

        // handle update then navigate to path
        sharedViewModel.navigateToTabThenPath.observe(this) { navTabPathBundleModel ->
            navTabPathBundleModel.getContentIfNotHandled()?.let { navTabPathBundleModelLet ->
                navController.popBackStack()

                // The current tab destination is popped first, so the requested tab is opened in
                // its place before the path is opened on top.
                navController.navigate(navTabPathBundleModelLet.tab.screen)

                // This runs after the tab is opened, so the path opens in the new tab stack
                // rather than in the one just popped.
                launchPath(navTabPathBundleModelLet.pathId)
            }
        }

        // handle events in the main navigation vm
        mainViewModel.let { mainViewModel ->
            mainViewModel.newIntent.observe(this) { newIntentWrapper ->
                newIntentWrapper.getContentIfNotHandled()?.let { newIntentWrapperLet ->
                    newIntentWrapperLet.intent?.let {
                        // An intent with a request code is started for a result, so the answer
                        // arrives in onActivityResult, where ACCOUNTS_REQUEST_CODE 1 is handled;
                        // the code is converted with toInt, and without one the activity is
                        // started plainly.
                        val requestCode = newIntentWrapperLet.requestCode
                        if (requestCode != null) {
                            startActivityForResult(it, requestCode.toInt())
                        } else {
                            startActivity(it)
                        }
                    }
                    // Finishing comes after the launch, and also happens when the wrapper carries
                    // no intent.
                    if (newIntentWrapperLet.shouldFinishCurrentActivity) {
                        finish()
                    }
                }
            }
            // Path launches from the main view model pass two gates before launchPath; an event
            // that fails either is dropped here and not queued.
            mainViewModel.getLaunchPathById().observe(this) { pathIdWrapper ->
                pathIdWrapper.getContentIfNotHandled()?.let { pathId ->
                    if (!identityManager.isValidState()) return@let
                    // Don't allow access to most features in proxy state.
                    if (identityManager.patient?.isProxy == true) return@let
                    launchPath(pathId)
                }
            }
            mainViewModel.navigateToWithProperties.observe(this) { properties ->
                properties.getContentIfNotHandled()?.let { properties ->
                    navController.popBackStack()
                    // As with tab-then-path events, the current destination is popped before the
                    // mapped tab opens with the event's bundle as arguments; only these four ids
                    // open a destination.
                    when (properties.featurePathId) {
                        FeaturePathId.HOME -> navController.navigate(Destination.HOME.screen, properties.bundle)
                        FeaturePathId.APPOINTMENTS -> navController.navigate(
                            Destination.APPOINTMENTS.screen,
                            properties.bundle
                        )
                        FeaturePathId.MESSAGES -> navController.navigate(Destination.MESSAGES.screen, properties.bundle)
                        FeaturePathId.HEALTHRECORD -> navController.navigate(
                            Destination.HEALTH_RECORD.screen,
                            properties.bundle
                        )
                        else -> {}
                    }
                }
            }
            // The event carries a function taking the activity; it runs on the main thread with
            // this activity as its argument.
            mainViewModel.epicFunction.observe(this) { epicFunction ->
                epicFunction.getContentIfNotHandled()?.invoke(this@MainNavigationActivity)
            }
            mainViewModel.getPermissionsGranted().observe(this) { result ->
                if (result.getContentIfNotHandled() == true) {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older
                    // devices skip the request; the answer comes back under
                    // NOTIFICATIONS_PERMISSION_REQUEST_CODE to onRequestPermissionsResult, which
                    // only passes it to super.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(
                            this,
                            listOf(Manifest.permission.POST_NOTIFICATIONS).toTypedArray(),
                            NOTIFICATIONS_PERMISSION_REQUEST_CODE
                        )
                    }
                }
            }
        }
    }

    private fun processNewIntent(newIntent: Intent?) {
        // A null intent is ignored.
        newIntent?.let {
            mainViewModel.processIntent(newIntent)
        }
    }

    private fun setupNavigation() {
        toolbar = findViewById<MaterialToolbar>(R.id.topAppBar)
        toolbar.title = ""
        setSupportActionBar(toolbar)

        // The layout must hold a NavHostFragment at nav_host_container; otherwise this cast
        // throws.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment
        navController = navHostFragment.navController

        // Every destination change pushes its label to the shared view model as the tab title; the
        // listener is removed again in onDestroy.
        navController.addOnDestinationChangedListener(destinationChangedListener)

        val navView = findViewById<BottomNavigationView>(R.id.bottom_nav)
        navView.labelVisibilityMode = LABEL_VISIBILITY_LABELED
        // setupWithNavController selects the bottom tab matching the current destination and
        // navigates when a tab is tapped.
        navView.setupWithNavController(navController)
        bottomNavigationView = navView

        // set the top level destinations here
        appBarConfiguration = AppBarConfiguration.Builder(TOP_LEVEL_DESTINATIONS)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener(AppBarConfiguration.OnNavigateUpListener { false })
            .build()

        // Observers are connected last so navController and bottomNavigationView are assigned
        // before any event reaches them.
        connectAndObserveViewModel()
    }

    private fun onTopNavBackClicked(view: View) {
        // This pops navController's back stack, which lives in the nav host's child fragment
        // manager.
        navController.popBackStack()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun lockPortraitOrientation() {
        // Runs on every onCreate; the lint suppression covers the warning against fixing
        // orientation in code.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * String templating turns a null label into the text "null", which is not blank, so such a
     * destination shows that text as the title rather than the action layout.
     */
    private val destinationChangedListener =
        NavController.OnDestinationChangedListener { _, destination, _ ->
            sharedViewModel.updateTopNavTabTitle("${destination.label}")
        }

    /**
     * Runs from onResume and from the identity and patient setters whenever a token and a patient
     * are both present.
     */
    fun refreshNavigationForPatient() {
        navigationManager.updateNavigationForCurrentPatient()
        messageNavigationManager.updateNavigationForCurrentPatient()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the accounts result is handled; other codes fall through to super.
        when (requestCode) {
            ACCOUNTS_REQUEST_CODE -> {
                data?.extras?.let {
                    // API 33 added the type-checked getParcelable; older versions use the
                    // deprecated form with a safe cast, so a wrong type yields null.
                    val identity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        it.getParcelable(
                            "CURRENT_IDENTITY",
                            Identity::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION") it.getParcelable("CURRENT_IDENTITY") as? Identity
                    }

                    if (identity != null) {
                        // Assigning through the overridden setter refreshes navigation and the app
                        // bar, using whichever patient was current before this result.
                        currentIdentity = identity
                        data.extras?.let {
                            val patient = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                it.getParcelable("CURRENT_PATIENT", Patient::class.java)
                            } else {
                                @Suppress("DEPRECATION") it.getParcelable("CURRENT_PATIENT") as? Patient
                            }

                            if (patient != null) {
                                // The patient setter may refresh navigation a second time, now
                                // with the new patient.
                                currentPatient = patient
                            }
                        }

                        // If the extras held no patient, currentPatient is unchanged, so the view
                        // model receives the patient that was current before this result.
                        mainViewModel.onIdentityUpdated(identity, currentPatient)
                    }
                }
            }
            else -> {}
        }
        // super runs after the handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupNavigation looks up the toolbar, nav host and bottom
        // bar.
        setContentView(R.layout.activity_main_navigation)

        lockPortraitOrientation()

        setupFeatureFlagging()

        setupNavigation()

        // Each creation of this activity sets the singleton passive Bluetooth manager's listener
        // to the application's background listener, replacing any listener set earlier.
        PassiveBluetoothManager.getInstance(BelnovelMobile.getApplicationContext())
            .bluetoothListener = AlriZoApplication.BACKGROUND_BLE_LISTENER
    }

    @OptIn(ExperimentalBadgeUtils::class)
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returning true shows the inflated menu; the badge set here covers the first draw, and
        // onPrepareOptionsMenu sets it again on each redraw.
        menuInflater.inflate(R.menu.menu_m3_top_app_bar, menu)
        val alarmBadge = menu?.findItem(R.id.patient_alerts)?.actionView?.findViewById<View>(R.id.has_alert)

        // show or hide the alarm badge
        alarmBadge?.visibility = if (sharedViewModel.shouldShowAlertBadge()) View.VISIBLE else View.GONE
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener stops the NavController from calling back into this activity after
        // it is destroyed.
        navController.removeOnDestinationChangedListener(destinationChangedListener)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Action-view taps reach here through the listeners set in onPrepareOptionsMenu,
            // because a menu item with a custom action view does not route its clicks to this
            // method.
            R.id.patient_account -> sharedViewModel.onPatientAccountSelected()
            R.id.patient_alerts -> sharedViewModel.onPatientAlertsSelected()
        }
        // The view model calls above run whether or not super reports the item as handled.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // With null accounts the account icon and its click listener are left as they were, while
        // the alert layout below is still wired.
        val accounts = identityManager.identity?.accounts
        if (accounts != null) {
            // More than one account shows the people icon; one or zero accounts show the single
            // person icon.
            val resource = if (accounts.size > 1) {
                R.drawable.alrizo_universal_general_icon_people
            } else {
                R.drawable.alrizo_universal_general_icon_person
            }
            menu?.findItem(R.id.patient_account)?.actionView?.findViewById<ImageView>(R.id.person_icon)
                ?.setBackgroundResource(resource)

            val personLayout = menu?.findItem(R.id.patient_account)?.actionView?.findViewById<LinearLayout>(R.id.menu_action)
            // A tap on the custom layout goes first to onOptionsItemSelected and then is posted as
            // a top nav click event, so both paths see it.
            personLayout?.setOnClickListener() {
                onOptionsItemSelected(menu?.findItem(R.id.patient_account)!!)
                sharedViewModel.postTopNavClickEvent(sharedViewModel.accountNavEvent)
            }
        }

        val notificationLayout = menu?.findItem(R.id.patient_alerts)?.actionView?.findViewById<FrameLayout>(R.id.alert_action)

        notificationLayout?.setOnClickListener() {
            menu?.findItem(R.id.patient_alerts)?.let { menuItem ->
                onOptionsItemSelected(menuItem)
            }
            sharedViewModel.postTopNavClickEvent(sharedViewModel.alertsNavEvent)
        }

        // show or hide the alarm badge
        menu?.findItem(R.id.patient_alerts)?.actionView?.findViewById<View>(R.id.has_alert)?.apply {
            visibility = if (sharedViewModel.shouldShowAlertBadge()) View.VISIBLE else View.GONE
        }
        return super.onPrepareOptionsMenu(menu)
    }

    @Deprecated("Deprecated in Java")
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The notification permission result is passed to super without being inspected here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()

        // Navigation is refreshed only when a token and a patient both exist; the app bar and main
        // view model are updated on every resume.
        identityManager.identity?.let { identity ->
            if (identity.accessToken != null && identityManager.patient != null) {
                refreshNavigationForPatient()
            }
        }

        sharedViewModel.updateAppBar()
        mainViewModel.onResume()
    }

    override var currentIdentity: Identity?
        get() = super.currentIdentity
        set(identity) {
            // The base value is stored first so the refresh reads the new identity; a null
            // identity skips both the refresh and the app bar update.
            super.currentIdentity = identity
            identity?.let { identity ->
                if (!identity.accessToken.isNullOrEmpty() && currentPatient != null) {
                    refreshNavigationForPatient()
                }

                sharedViewModel.updateAppBar()
            }
        }

    override var currentPatient: Patient?
        get() = super.currentPatient
        set(patient) {
            super.currentPatient = patient
            // A null patient is stored without refreshing.
            if (currentIdentity?.accessToken != null && patient != null) {
                refreshNavigationForPatient()
            }
        }

    companion object {
        /**
         * These codes are the ones checked in onActivityResult and passed to requestPermissions.
         */
        const val ACCOUNTS_REQUEST_CODE = 1
        const val NOTIFICATIONS_PERMISSION_REQUEST_CODE = 8

        private val TOP_LEVEL_DESTINATIONS = setOf(
            Destination.HOME.screen,
            Destination.APPOINTMENTS.screen,
            Destination.MESSAGES.screen,
            Destination.HEALTH_RECORD.screen
        )

        /**
         * Exposes the four top-level destination ids read-only; the getter returns the same set
         * instance each time.
         */
        val destinations: Set<Int>
            get() {
                return TOP_LEVEL_DESTINATIONS
            }
    }
}
