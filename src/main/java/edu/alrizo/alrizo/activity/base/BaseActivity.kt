package edu.alrizo.alrizo.activity.base

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.AssetManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.WindowManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.ResultCode
import edu.alrizo.alrizo.activity.ApplicationUpdateActivity
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.fragment.base.BaseFragment
import edu.alrizo.alrizo.model.CheckForUpdateInfo
import edu.alrizo.alrizo.task.CheckForUpdateTask
import epic.mychart.android.library.api.classes.WPAPIApplication

/**
 * Base Activity class used for screen navigation
 * in the application.
 *
 */
@AndroidEntryPoint
open class BaseActivity : Hilt_BaseActivity() {
    /**
     * This enum is used to determine
     * what kind of screen transition
     * is requested.
     *
     */
    enum class TransitionType {
        OPEN_TRANSITION, CLOSE_TRANSITION
    }

    /**
     * The [Fragment] being hosted by this activity.
     */
    @JvmField
    var fragment: BaseFragment<*>? = null

    /**
     * The view container where fragments are placed.
     */
    @JvmField
    var fragContainer: CoordinatorLayout? = null

    /**
     * Used to dynamically set this activity's screen orientation for landscape support. If an activity doesn't need
     * orientation changes then it can override it's respective layout file(s) for it.
     *
     * @see .shouldOrientationChangesBeEnabled
     *
     * @see .onCreate
     */
    @JvmField
    var areConfigurationChangesEnabled: Boolean = false

    /**
     * When true, this activity finishes itself once a child activity
     * returns the close result code.
     *
     * @see .onActivityResult
     */
    @JvmField
    var shouldFinishOnCloseResult: Boolean = false

    /**
     * The Identity and Patient currently being viewed.
     */
    @JvmField
    var currentIdentity: Identity? = null
    @JvmField
    var currentPatient: Patient? = null

    /* Set to true when onResume is called */
    private var isResumed = true

    /**
     * Overrides onCreate to initialize landscape support and set the view container for fragments.
     *
     * @param savedInstanceState the saved instance state bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        /* If there's an identity and patient included in the intent, pick them up */
        val extras = intent.extras
        if (extras != null) {
            areConfigurationChangesEnabled = extras.getBoolean(
                SCREEN_ORIENTATION,
                areConfigurationChangesEnabled
            )
            currentIdentity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extras.getParcelable(CURRENT_IDENTITY, Identity::class.java)
            } else {
                extras.getParcelable<Parcelable>(CURRENT_IDENTITY) as? Identity
            }
            currentPatient = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extras.getParcelable(CURRENT_PATIENT, Patient::class.java)
            } else {
                extras.getParcelable<Parcelable>(CURRENT_PATIENT) as? Patient
            }
        }

        /* Pick up any saved instances for the current identity and current patient */
        if (savedInstanceState != null) {
            // Saved state wins over intent extras. A missing orientation key falls back to false
            // here, not to the value taken from the intent.
            areConfigurationChangesEnabled =
                savedInstanceState.getBoolean(SCREEN_ORIENTATION, false)
            currentIdentity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(CURRENT_IDENTITY, Identity::class.java)
            } else {
                savedInstanceState.getParcelable<Parcelable>(CURRENT_IDENTITY) as? Identity
            }
            currentPatient = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(CURRENT_PATIENT, Patient::class.java)
            } else {
                savedInstanceState.getParcelable<Parcelable>(CURRENT_PATIENT) as? Patient
            }
        }
        // Intent extras are read before super.onCreate, so fragments restored inside
        // super.onCreate can already see the identity, patient and orientation flag on this
        // activity.
        super.onCreate(savedInstanceState)
        shouldOrientationChangesBeEnabled(areConfigurationChangesEnabled)
        // Screenshots are enabled by default. Subclasses that show sensitive data must call
        // setScreenshotsAllowed(false) after super.onCreate.
        setScreenshotsAllowed(true)
        setContentView(R.layout.activity_base)
        fragContainer = findViewById(R.id.frag_container)
    }

    /**
     * This only replaces identity and patient when extras are present, and the orientation flag is
     * not re-read here. An intent without one of the two keys sets that field to null.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val extras = intent.extras
        if (extras != null) {
            /* Pick up the incoming identity and patient */
            currentIdentity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extras.getParcelable(CURRENT_IDENTITY, Identity::class.java)
            } else {
                extras.getParcelable<Parcelable>(CURRENT_IDENTITY) as? Identity
            }
            currentPatient = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extras.getParcelable(CURRENT_PATIENT, Patient::class.java)
            } else {
                extras.getParcelable<Parcelable>(CURRENT_PATIENT) as? Patient
            }
        }
    }

    /**
     * Updates whether or not screenshots are allowed for the current activity.
     *
     * @param screenshotsAllowed indicates whether or not to allow screenshots
     */
    fun setScreenshotsAllowed(screenshotsAllowed: Boolean) {
        if (screenshotsAllowed) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        try {
            // The MyChart library keeps its own screenshot setting, separate from FLAG_SECURE. A
            // failure there is only logged, so the window flag still takes effect.
            WPAPIApplication.setScreenshotEnabled(this, screenshotsAllowed)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns a bundle with the current identity and patient,
     * if found, added as extras.
     *
     * @param bundle the bundle to add current instance to
     * @return the bundle updated with the current identity and patient
     */
    fun putIdentityAndPatient(bundle: Bundle = Bundle()): Bundle {
        if (currentIdentity != null) {
            bundle.putParcelable(CURRENT_IDENTITY, currentIdentity)
        }
        if (currentPatient != null) {
            bundle.putParcelable(CURRENT_PATIENT, currentPatient)
        }
        return bundle
    }

    /**
     * A new bundle holding the current identity and patient, as putIdentityAndPatient gives it.
     */
    fun createBundle(): Bundle = putIdentityAndPatient()

    /**
     * Overrides startActivity to add the current identity and patient
     * as extras.
     *
     * @param intent the intent to start
     */
    override fun startActivity(intent: Intent?) {
        if (intent != null) {
            if (currentIdentity != null) {
                intent.putExtra(CURRENT_IDENTITY, currentIdentity)
            }
            if (currentPatient != null) {
                intent.putExtra(CURRENT_PATIENT, currentPatient)
            }
            // A null intent is dropped without starting anything. Outgoing intents always carry
            // the current identity and patient when they are set, so the next screen receives them
            // through onCreate.
            super.startActivity(intent)
        }
    }

    /**
     * Overrides [.startActivityForResult] to save currentIdentity and currentPatient as extras.
     *
     * @param intent the intent to start
     * @param requestCode the code returned in onActivityResult() when the activity exits
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        if (currentIdentity != null) {
            intent.putExtra(CURRENT_IDENTITY, currentIdentity)
        }
        if (currentPatient != null) {
            intent.putExtra(CURRENT_PATIENT, currentPatient)
        }
        super.startActivityForResult(intent, requestCode)
        overrideTransition()
    }

    /**
     * Convenience method for startActivityForResult for external activities (i.e. an Intent that does not come from the
     * current assembly). This does not add any current identity or patient extras unlike [.startActivityForResult].
     * This will also make a call to overrideTransition().
     *
     * @param intent the external Intent to start.
     * @param requestCode If >= 0, this code will be returned in onActivityResult() when the activity exits.
     */
    fun startExternalActivityForResult(intent: Intent, requestCode: Int) {
        // This calls super directly and skips the override above, so no identity or patient extras
        // leak into intents handled outside the app.
        super.startActivityForResult(intent, requestCode)
        overrideTransition()
    }

    /**
     * Locks phones to portrait unless orientation changes are enabled; tablets are left unchanged.
     *
     * @param enabled whether the screen may follow the device orientation
     */
    @SuppressLint("SourceLockedOrientationActivity")
    open fun shouldOrientationChangesBeEnabled(enabled: Boolean) {
        // Tablets keep whatever orientation the manifest or layout gives them. Phones get sensor
        // rotation only when enabled, and are locked to portrait otherwise.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation =
                if (enabled) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Tells the current [BaseFragment] it's being removed, then performs
     * the default back navigation.
     */
    @SuppressLint("MissingSuperCall")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = onBackPressed(false)

    fun onBackPressed(skipTransition: Boolean = false) {
        // forward to the fragment that backed out of this page
        if (fragment != null) {
            // The fragment is told first, while it is still attached and before the default back
            // handling can finish the activity or pop it.
            fragment!!.onBackPressed()
        }
        super.onBackPressed()
        if (!skipTransition) {
            overrideTransition()
        }
    }

    /**
     * Upon returning from a child activity, this callback is executed.
     * If the child returned the close result code and shouldFinishOnCloseResult is true,
     * then we will respond with the same code and finish this activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 33 is the close result code. Returning it again from this activity lets a chain of
        // activities that all set shouldFinishOnCloseResult finish one after another.
        if (resultCode == ResultCode.FINISH_ACTION_RESULT && shouldFinishOnCloseResult) {
            setResult(ResultCode.FINISH_ACTION_RESULT)
            finish()
        }
    }

    /**
     * Responds when an item in the actionbar is selected.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The action bar home button goes through the same back path as the system back key,
            // fragment notification included.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Creates, attaches, and commits the specified fragment instance.
     */
    @SuppressLint("CommitTransaction")
    @JvmOverloads
    fun <F : BaseFragment<*>?> loadFragment(
        fragment: F,
        tag: String?,
        bundle: Bundle = Bundle(),
        skipTransition: Boolean = false
    ) {
        /* Set the fragment args with the current identity and patient */
        putIdentityAndPatient(bundle)

        /* Load and attach the fragment to the container */if (fragment != null) {
            // The bundle already holds identity and patient from putIdentityAndPatient, so keys
            // given by the caller with the same names are overwritten. A null fragment adds
            // nothing, but the transition still runs.
            fragment.arguments = bundle
            // add, not replace, leaves any fragment already in the container in place. This
            // transaction is not put on the back stack, so back leaves the activity instead of
            // removing the fragment.
            supportFragmentManager
                .beginTransaction()
                .add(R.id.frag_container, fragment, tag)
                .commit()
        }

        /* Apply the close transition by default */if (!skipTransition) {
            overrideTransition()
        }
    }

    /**
     * Creates, attaches, and commits the specified fragment instance.
     */
    @SuppressLint("CommitTransaction")
    @JvmOverloads
    fun loadFragment(fragment: Fragment, tag: String?, bundle: Bundle = Bundle()) {
        /* Set the fragment args with the current identity and patient */
        putIdentityAndPatient(bundle)
        fragment.arguments = bundle
        supportFragmentManager
            .beginTransaction()
            .add(R.id.frag_container, fragment, tag)
            .commit()
    }

    /**
     * Adds the fragment to the container as loadFragment does: its arguments are the bundle with
     * the current identity and patient put in.
     */
    @JvmOverloads
    fun addFragment(fragment: Fragment, tag: String?, bundle: Bundle = Bundle()) = loadFragment(fragment, tag, bundle)

    /**
     * Same as [addFragment] with arguments.
     */
    fun addFragmentWithArguments(fragment: Fragment, tag: String?, bundle: Bundle) = addFragment(fragment, tag, bundle)

    /**
     * Creates, attaches, commits, and adds the specified fragment instance to the back stack.
     */
    @SuppressLint("CommitTransaction")
    fun loadAndAddFragment(fragment: Fragment, tag: String?, bundle: Bundle = Bundle()) {
        putIdentityAndPatient(bundle)
        fragment.arguments = bundle
        // The tag doubles as the back stack entry name, so back pops this fragment before it
        // leaves the activity.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.frag_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    /**
     * Hook for screen transitions; currently no animation is applied.
     * Defaults to a CLOSE TRANSITION.
     */
    fun overrideTransition(transitionType: TransitionType = TransitionType.CLOSE_TRANSITION) {
    }

    /**
     * Assets are always taken from this activity's own resources, so they follow any resource
     * configuration applied to it.
     */
    override fun getAssets(): AssetManager {
        return resources.assets
    }

    /**
     * Performs the default back navigation without notifying the hosted fragment.
     */
    fun forceOnBackPressed() {
        // This bypasses the fragment's onBackPressed hook, which the onBackPressed(skipTransition)
        // overload always calls.
        super.onBackPressed()
        overrideTransition()
    }

    /**
     * Overrides onSaveInstanceState, called whenever
     * the application is killed or it's configuration changes.
     * This will be used to save and restore the current
     * identity and patient and screen orientation.
     *
     * @param outState Bundle - clean bundle used to save the
     * current state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SCREEN_ORIENTATION, areConfigurationChangesEnabled)
        // Null fields are left out, so a restored activity reads them back as null.
        if (currentIdentity != null) {
            outState.putParcelable(CURRENT_IDENTITY, currentIdentity)
        }
        if (currentPatient != null) {
            outState.putParcelable(CURRENT_PATIENT, currentPatient)
        }
    }

    /**
     * Overrides onResume to listen for required application updates.
     */
    override fun onResume() {
        super.onResume()
        isResumed = true

        // Listen for the UpdateRequired action so we can show the Application Update screen
        if (updateReceiver != null) {
            // The receiver is registered only while resumed, so only the foreground activity
            // reacts to UpdateRequired. It must stay paired with the unregister in onPause.
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(updateReceiver!!, IntentFilter("UpdateRequired"))
        }
    }

    override fun onPause() {
        super.onPause()

        // When we leave this activity, stop listening for the UpdateRequired action.
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver!!)
        }
    }

    /**
     * Receives the UpdateRequired broadcast and shows the Application Update screen.
     */
    private var updateReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main thread, so starting an activity here is done
        // on the UI thread.
        override fun onReceive(context: Context, intent: Intent) {
            launchApplicationUpdateActivity(intent)
        }
    }

    open fun launchApplicationUpdateActivity(intent: Intent) {
        val bundle = intent.extras
        // A broadcast without UPDATE_INFO is ignored and no update screen is shown.
        if (bundle != null && bundle.containsKey("UPDATE_INFO")) {
            val updateIntent =
                Intent(this@BaseActivity, ApplicationUpdateActivity::class.java)
            val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable("UPDATE_INFO", Parcelable::class.java)
            } else {
                bundle.getParcelable<Parcelable>("UPDATE_INFO")
            }
            // The cast accepts null but throws if UPDATE_INFO holds some other Parcelable type.
            updateIntent.putExtra("UPDATE_INFO", info as CheckForUpdateInfo?)
            // CLEAR_TOP reuses an update screen already on the back stack, and drops the
            // activities above it, instead of stacking a second one.
            updateIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Going through the overridden startActivity attaches the current identity and patient
            // to the update intent.
            startActivity(updateIntent)
        }
    }

    open fun launchCheckForUpdateTask(context: Context?, trigger: String?) {
        // Call our async task to check if an update is available
        CheckForUpdateTask(context, trigger).execute()
    }

    companion object {
        /** Extra used to store whether or not this activity is using orientation changes.  */
        private const val SCREEN_ORIENTATION = "SCREEN_ORIENTATION"

        /** Extras used to pass the current identity and patient. */
        private const val CURRENT_IDENTITY = "CURRENT_IDENTITY"
        private const val CURRENT_PATIENT = "CURRENT_PATIENT"
    }
}
