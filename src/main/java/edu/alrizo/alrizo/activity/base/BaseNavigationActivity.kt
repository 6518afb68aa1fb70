/*
 * Base activity that keeps the signed-in identity and patient, caches bitmaps and launches feature
 * paths for its subclasses. Setting either property pushes the new value to the injected identity
 * manager, the feature flag manager and, for a patient, to EpicLibrary. Local broadcast receivers
 * update the two properties or open the update screen. They are registered in onCreate and
 * unregistered in onDestroy. Paths arrive through the shared view model's launchPath LiveData and
 * go to PathManager with a bundle built from the identity manager. The legacy-mode flag lives in
 * the companion object, so every instance shares it.
 */
package edu.alrizo.alrizo.activity.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.collection.LruCache
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.library.utility.Log
import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.activity.ApplicationUpdateActivity
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.fragment.dialog.DialogFragment
import edu.alrizo.alrizo.ui.BaseNavigationFragmentShowEpicAccessDeniedDialogClosure
import edu.alrizo.alrizo.interfaces.LruImageCache
import edu.alrizo.alrizo.model.CheckForUpdateInfo
import edu.alrizo.alrizo.task.CheckForUpdateTask
import edu.alrizo.alrizo.ui.model.TrackingData
import edu.alrizo.alrizo.ui.navigation.MainNavigationSharedViewModel
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.MedalliaHelper
import edu.alrizo.alrizo.utility.UserPreferences
import edu.alrizo.alrizo.utility.authentication.AuthenticationManager
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.featureflags.FlagsInitListener
import edu.alrizo.alrizo.utility.featureflags.FlagsManager
import edu.alrizo.alrizo.utility.navigation.FeaturePathId
import edu.alrizo.alrizo.utility.navigation.PathManager
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager
import edu.alrizo.alrizo.utility.navigation.messages.MessageNavigationManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
abstract class BaseNavigationActivity : Hilt_BaseNavigationActivity(), LruImageCache {

    /**
     * Hilt injects these lateinit fields during onCreate. The property setters call
     * identityManager, so assigning currentIdentity or currentPatient before onCreate throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var authenticationManager: AuthenticationManager

    @Inject
    lateinit var identityManager: IdentityManager

    @Inject
    lateinit var navigationManager: NavigationManager

    @Inject
    lateinit var trackingManager: TrackingManager

    @Inject
    lateinit var messageNavigationManager: MessageNavigationManager

    /**
     * Stays null until initImageCache runs in onCreate. Until then addBitmapToCache does nothing
     * and getBitmapFromCache returns null.
     */
    private var imageCache: LruCache<String, Bitmap>? = null

    /**
     * Lazy, so ViewModelProvider is called only on the first getSharedViewModel call, not while
     * the activity is being constructed.
     */
    private val sharedViewModelLazy = lazy { createSharedViewModel() }

    private var customTitleView: TextView? = null

    open var currentIdentity: Identity? = null
        set(identity) {
            // The field is stored first so that code reached from the calls below already sees the
            // new identity.
            field = identity
            identityManager.updateIdentity(identity)
            MedalliaHelper.updateCustomParameters(application, identity)
            // Flags are reported only for an identity with a userId, paired with whatever patient
            // is current at that moment. A null identity updates the managers but never reaches
            // FlagsManager.
            identity?.userId?.let { userId ->
                FlagsManager.accountLoaded(application, userId, identity, currentPatient)
            }
            // Rebuilds the options menu so menu items can reflect the new identity. The patient
            // setter does not do this.
            invalidateOptionsMenu()
        }

    open var currentPatient: Patient? = null
        set(patient) {
            field = patient
            identityManager.updatePatient(patient)
            // When a receiver sets identity and then patient, accountLoaded runs twice: first with
            // the old patient from the identity setter, then here with the new one.
            currentIdentity?.userId?.let { userId ->
                FlagsManager.accountLoaded(application, userId, currentIdentity, patient)
            }

            // set the Patient for the EpicLibrary
            syncEpicPatient(patient)
        }

    /**
     * Handles "userSignedIn". It replaces the identity and clears the patient, and ignores intents
     * that carry no extras.
     */
    private val userSignedInReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            if (extras != null) {
                // On API 33+ the typed getParcelable is used. Older releases use the deprecated
                // untyped call with a safe cast, so a missing key or a wrong type gives null
                // either way.
                currentIdentity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    extras.getParcelable("CURRENT_IDENTITY", Identity::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    extras.getParcelable<Parcelable>("CURRENT_IDENTITY") as? Identity
                }

                // Setting null still calls identityManager.updatePatient(null).
                currentPatient = null
            }
        }
    }

    /**
     * Handles "patientUserSignedIn" and sets both values. A missing key sets that property to
     * null.
     */
    private val patientUserSignedInReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            if (extras != null) {
                currentIdentity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    extras.getParcelable("CURRENT_IDENTITY", Identity::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    extras.getParcelable<Parcelable>("CURRENT_IDENTITY") as? Identity
                }
                currentPatient = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    extras.getParcelable("CURRENT_PATIENT", Patient::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    extras.getParcelable<Parcelable>("CURRENT_PATIENT") as? Patient
                }
            }
        }
    }

    /**
     * Handles "UpdateRequired". It acts only when the extras hold an UPDATE_INFO key and forwards
     * that parcel unchanged to ApplicationUpdateActivity.
     */
    private val updateRequiredReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            if (extras != null && extras.containsKey("UPDATE_INFO")) {
                val appUpdateIntent = Intent(applicationContext, ApplicationUpdateActivity::class.java).apply {
                    putExtra(
                        "UPDATE_INFO",
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            extras.getParcelable("UPDATE_INFO", CheckForUpdateInfo::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            extras.getParcelable<Parcelable>("UPDATE_INFO") as? CheckForUpdateInfo
                        } as Parcelable?
                    )
                    // Assigning flags replaces any earlier flags rather than adding to them.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                startActivity(appUpdateIntent)
            }
        }
    }

    /**
     * Handles "identityUpdated". Unlike patientUserSignedIn, the patient is replaced only when
     * CURRENT_PATIENT is present, so an identity-only update keeps the current patient.
     */
    private val identityUpdatedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            if (extras != null && extras.containsKey("CURRENT_IDENTITY")) {
                currentIdentity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    extras.getParcelable("CURRENT_IDENTITY", Identity::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    extras.getParcelable<Parcelable>("CURRENT_IDENTITY") as? Identity
                }

                if (extras.containsKey("CURRENT_PATIENT")) {
                    currentPatient = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        extras.getParcelable("CURRENT_PATIENT", Patient::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        extras.getParcelable<Parcelable>("CURRENT_PATIENT") as? Patient
                    }
                }
            }
        }
    }

    private val switchProxyUser: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    /**
     * Passed to PathManager with every path launch, so a reported failure shows the access-denied
     * dialog on this activity.
     */
    private val epicFunctionalityListener = object : EpicLibrary.EpicFunctionalityListener {
        override fun onFailure() {
            showEpicAccessDeniedDialog()
        }
    }

    /**
     * All parameters are optional. A customTitleResId of 0 means no custom title view.
     */
    open fun showDialog(
        title: String? = null,
        message: String? = null,
        positiveButtonText: String? = null,
        negativeButtonText: String? = null,
        neutralButtonText: String? = null,
        listener: DialogFragment.DialogFragmentListener? = null,
        isCancelable: Boolean = true,
        customTitleResId: Int = 0,
    ) {
        // Any exception from building or showing the fragment is printed and swallowed. For
        // example, committing a fragment after onSaveInstanceState throws IllegalStateException,
        // and no dialog appears.
        try {
            val fragment =
                DialogFragment().apply {
                    setTitleText(title)
                    setMessageText(message)
                    setPositiveButtonText(positiveButtonText)
                    setNegativeButtonText(negativeButtonText)
                    setNeutralButtonText(neutralButtonText)
                    setDialogFragmentListener(listener)
                    // Both the fragment's own flag and the framework's cancelable setting get the
                    // same value.
                    setIsCancelable(isCancelable)
                    setCancelable(isCancelable)
                    setCustomTitleView(getCustomTitleView(customTitleResId))
                }
            fragment.show(supportFragmentManager, "fragment_dialog")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun showEpicAccessDeniedDialog() {
        // Only a positive button is supplied. The listener decides what happens when it is
        // pressed.
        showDialog(
            application.getString(R.string.were_sorry),
            application.getString(R.string.fragment_native_my_chart_new_access_denied_dialog_message),
            application.getString(R.string.ok),
            listener = BaseNavigationFragmentShowEpicAccessDeniedDialogClosure(),
        )
    }

    fun isAuthenticated(): Boolean = authenticationManager.isAuthenticated()

    /**
     * Takes a snapshot of the current identity, patient and authentication state when called.
     * Later changes do not reach an already built TrackingData.
     */
    fun getTrackingData(screenName: String, detailData: Map<String, Any>): TrackingData = TrackingData(
        screenName,
        javaClass.name,
        application,
        currentIdentity,
        currentPatient,
        authenticationManager.isAuthenticated(),
        detailData,
    )

    /**
     * Returns an empty string when UserPreferences cannot be built or holds no device id, so
     * callers never get null.
     */
    fun getPrefDeviceId(): String {
        val preferences = try {
            UserPreferences(this)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return preferences?.getPrefDeviceId() ?: ""
    }

    fun setupFeatureFlagging() {
        // Only onSuccess is overridden, so onFlagsInitialized runs only after a successful init.
        FlagsManager.init(application, object : FlagsInitListener {
            override fun onSuccess() {
                onFlagsInitialized()
            }
        })
    }

    /**
     * Assumes the application object is an AlriZoApplication; any other type throws
     * ClassCastException.
     */
    fun onFlagsInitialized() {
        (application as AlriZoApplication).onFlagsInitialized()
    }

    /**
     * The stored value is a time in milliseconds kept as a string. A null or empty value means no
     * check has been recorded, so a check is due.
     */
    private fun shouldCheckForUpdate(): Boolean {
        val lastAppUpdatesCheckDate =
            UserPreferences(applicationContext).getPrefAppUpdatesCheckDate()

        if (lastAppUpdatesCheckDate.isNullOrEmpty()) {
            return true
        }

        // For example, a last check at 1,000,000 and a current time of 4,600,001 differ by
        // 3,600,001, which is above 3,600,000, so this returns true. A gap of exactly one hour
        // returns false.
        val currentDate = Calendar.getInstance().timeInMillis
        // check at most once an hour
        return currentDate - lastAppUpdatesCheckDate.toLong() > 3600000L
    }

    fun hideKeyboard() {
        // With no focused view there is no window token to pass, so the keyboard is left as is.
        if (currentFocus != null) {
            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                currentFocus!!.windowToken,
                0,
            )
        }
    }

    private fun unregisterReceivers() {
        // getInstance resolves to the application context, so this is the same manager
        // registerReceivers used with application.
        val manager = LocalBroadcastManager.getInstance(applicationContext)
        manager.unregisterReceiver(userSignedInReceiver)
        manager.unregisterReceiver(patientUserSignedInReceiver)
        manager.unregisterReceiver(updateRequiredReceiver)
        manager.unregisterReceiver(identityUpdatedReceiver)
        manager.unregisterReceiver(switchProxyUser)
    }

    /**
     * Inflates a fresh TextView on each non-zero call and overwrites customTitleView with it. A
     * zero id returns null and leaves the field unchanged.
     */
    open fun getCustomTitleView(textId: Int): TextView? {
        if (textId == 0) return null

        customTitleView = View.inflate(this, R.layout.textview_custom_title, null)
            .findViewById(R.id.custom_textview_title)
        customTitleView?.setText(textId)

        return customTitleView
    }

    private fun initImageCache() {
        imageCache = createCache()
    }

    /**
     * The LruCache limit is counted in the units sizeOf returns, here bytes. For example, a 256
     * MiB heap limit gives a 32 MiB bitmap budget.
     */
    override fun createCache(): LruCache<String, Bitmap> {
        val maxMemory = Runtime.getRuntime().maxMemory()
        val cacheSize = (maxMemory / 8).toInt()
        return object : LruCache<String, Bitmap>(cacheSize) {
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
        }
    }

    override fun addBitmapToCache(key: String, bitmap: Bitmap) {
        // An existing entry is never replaced. The lookup also marks that key as most recently
        // used.
        if (imageCache != null && getBitmapFromCache(key) == null) {
            imageCache?.put(key, bitmap)
        }
    }

    override fun getBitmapFromCache(key: String): Bitmap? {
        return imageCache?.get(key)
    }

    /**
     * Built from this activity's own properties plus the shared legacy-mode flag. getBaseBundle
     * instead reads identity and patient from identityManager and adds no mode flag.
     */
    fun getNewBundle(): Bundle {
        val bundle = Bundle()
        currentIdentity?.let { identity ->
            bundle.putParcelable("CURRENT_IDENTITY", identity)
        }
        currentPatient?.let { patient ->
            bundle.putParcelable("CURRENT_PATIENT", patient)
        }
        bundle.putBoolean("IS_LEGACY_MODE", isLegacyMode)
        return bundle
    }

    /**
     * Writes into the bundle it is given and returns that same instance. The default is a new
     * empty bundle.
     */
    private fun getBaseBundle(bundle: Bundle = Bundle()): Bundle {
        val modifiedBundle = bundle
        identityManager.getIdentity()?.let { identity ->
            modifiedBundle.putParcelable("CURRENT_IDENTITY", identity)
        }
        identityManager.getPatient()?.let { patient ->
            modifiedBundle.putParcelable("CURRENT_PATIENT", patient)
        }
        return modifiedBundle
    }

    private fun createSharedViewModel(): MainNavigationSharedViewModel {
        return ViewModelProvider(this).get(MainNavigationSharedViewModel::class.java)
    }

    fun getSharedViewModel(): MainNavigationSharedViewModel = sharedViewModelLazy.value

    fun connectAndObserveSharedViewModel() {
        val viewModel = getSharedViewModel()
        // Guards against adding a second observer when this is called more than once, which would
        // launch each path twice.
        if (!viewModel.launchPath.hasObservers()) {
            // Observed with this activity as lifecycle owner, so events are delivered only while
            // it is started. Null contents are skipped.
            viewModel.launchPath.observe(this) { event ->
                val path = event.getContentIfNotHandled() as String?
                if (path != null) {
                    launchPath(path)
                }
            }
        }
    }

    private fun launchPath(path: String) {
        // Runs in lifecycleScope, so a launch still pending is cancelled when the activity is
        // destroyed. The bundle reflects identityManager at launch time.
        lifecycleScope.launch {
            PathManager.launchActivity(this@BaseNavigationActivity, path, getBaseBundle(), epicFunctionalityListener)
        }
    }

    /**
     * Same as the string overload but resolves a FeaturePathId through launchActivityByPath.
     */
    internal fun launchPath(pathId: FeaturePathId) {
        lifecycleScope.launch {
            PathManager.launchActivityByPath(this@BaseNavigationActivity, pathId, getBaseBundle(), epicFunctionalityListener)
        }
    }

    fun syncEpicPatient(patient: Patient?) {
        // Skips null patients and the patient EpicLibrary already holds, so repeated assignments
        // do not reset it.
        if (patient != null && !EpicLibrary.isSamePatient(patient)) {
            runOnUiThread { setEpicPatient(patient, this) }
        }
    }

    // region activity override

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hilt injection happens here, so every later step can use the injected managers.
        super.onCreate(savedInstanceState)

        // The intent value is read first and saved state overrides it. A missing key keeps the
        // shared flag's current value.
        intent.extras?.let {
            isLegacyMode = it.getBoolean("IS_LEGACY_MODE", isLegacyMode)
        }

        if (savedInstanceState != null) {
            isLegacyMode = savedInstanceState.getBoolean("IS_LEGACY_MODE", isLegacyMode)
        }
        // Receivers are registered before the update check, so an UpdateRequired broadcast sent
        // during the check can already be received.
        registerReceivers()
        initImageCache()
        checkForAppUpdate()
    }

    override fun onDestroy() {
        // Unregistering before super keeps receivers from acting on an activity that is being torn
        // down.
        unregisterReceivers()
        super.onDestroy()
    }

    /**
     * Uses the same keys the receivers and bundle builders use, so a restored Bundle can be read
     * the same way.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (currentIdentity != null) {
            outState.putParcelable("CURRENT_IDENTITY", currentIdentity)
        }
        if (currentPatient != null) {
            outState.putParcelable("CURRENT_PATIENT", currentPatient)
        }
        outState.putBoolean("IS_LEGACY_MODE", isLegacyMode)
    }
    // endregion

    private fun registerReceivers() {
        // Each action string must match what senders broadcast. All five receivers are registered
        // on the application-wide manager.
        LocalBroadcastManager.getInstance(application).apply {
            registerReceiver(userSignedInReceiver, IntentFilter("userSignedIn"))
            registerReceiver(
                patientUserSignedInReceiver,
                IntentFilter("patientUserSignedIn"),
            )
            registerReceiver(
                updateRequiredReceiver,
                IntentFilter("UpdateRequired"),
            )
            registerReceiver(
                identityUpdatedReceiver,
                IntentFilter("identityUpdated"),
            )
            registerReceiver(switchProxyUser, IntentFilter("switchProxy"))
        }
    }

    // region CheckForUpdate
    private fun checkForAppUpdate() {
        // Falls back to an empty username when no identity is set yet, which is usually the case
        // when this runs from onCreate.
        if (shouldCheckForUpdate() && applicationContext != null) {
            CheckForUpdateTask(applicationContext, currentIdentity?.username ?: "").execute()
        }
    }
    // endregion

    // region companion

    companion object {
        const val isDebugBuild = true

        /**
         * A flag for the current mode, if this is "true", then it is acting like legacy mode.
         */
        internal var isLegacyMode = true

        // region EpicLibrary usage

        private fun setEpicPatient(patient: Patient, activity: BaseNavigationActivity) {
            // A failure is only logged at debug level under a fixed tag. The caller is not told,
            // and EpicLibrary keeps its previous patient.
            try {
                EpicLibrary.setCurrentPatient(patient, activity)
            } catch (exception: Exception) {
                Log.d(
                    "MainTabActivity",
                    "Unable to set the Epic patient :${exception.message}",
                )
            }
        }

        // endregion
    }
    // endregion
}
