/*
 * Hosts native Android fragments inside React Native views: each FrameLayout of this component can
 * show one fragment, chosen by its screenName prop and configured by its screenOptions prop. Props
 * arrive first and are stored per view. A later "create" command, given a child container's view
 * id, copies that view's props into the shared prop fields, builds the fragment from a name-keyed
 * factory table, and fills its arguments with the current patient and identity from the host
 * activity. It then commits the fragment into the container, tagged with the id, and starts a
 * Choreographer loop that re-measures the container on every frame. A "destroy" command stops that
 * loop and removes the fragment found under the same tag.
 */
package edu.alrizo.alrizo.nativeModules

import android.os.Bundle
import android.util.Log
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.fragment.patient.AllergiesFragment
import edu.alrizo.alrizo.fragment.patient.HealthIssuesFragment
import edu.alrizo.alrizo.fragment.patient.LettersFragment
import edu.alrizo.alrizo.fragment.profile.AboutFragment
import edu.alrizo.alrizo.fragment.profile.NotificationSettingsFragment
import edu.alrizo.alrizo.fragment.profile.SendFeedbackFragment
import edu.alrizo.alrizo.fragment.profile.SettingsFragment
import edu.alrizo.alrizo.fragment.content.ViewVideoFragment
import edu.alrizo.alrizo.ui.login.LoginFragment
import edu.alrizo.alrizo.ui.patient.appointments.AppointmentsAltPastFragment
import edu.alrizo.alrizo.ui.patient.checksymptoms.CheckSymptomsFragment
import edu.alrizo.alrizo.ui.patient.appointments.AppointmentsAltUpcomingFragment
import edu.alrizo.alrizo.ui.profile.ProfileFragment
import edu.alrizo.alrizo.ui.profile.appointmentcheckin.MobileAppointmentCheckInFragment
import edu.alrizo.alrizo.ui.request.RequestAppointmentFragment
import edu.alrizo.alrizo.ui.search.SearchFragment
import edu.alrizo.alrizo.ui.today.TodayFragment
import edu.alrizo.alrizo.fragment.AppointmentContactsFragment
import edu.alrizo.alrizo.fragment.patient.FastPassWebViewUrlFragment
import edu.alrizo.alrizo.fragment.patient.VitalSignsFragment
import edu.alrizo.alrizo.fragment.profile.GetHelpFragment
import edu.alrizo.alrizo.ui.deactivateaccount.DeactivateAccountFragment
import edu.alrizo.alrizo.ui.patient.appointments.appointment.AppointmentFragment
import edu.alrizo.alrizo.ui.patient.expresscareonline.ExpressCareOnlineIntroductionFragment
import edu.alrizo.alrizo.ui.profile.privacy.PrivacyFragment
import edu.alrizo.alrizo.ui.profile.updatepassword.UpdatePasswordFragment
import edu.alrizo.alrizo.ui.profile.updateusername.UpdateUsernameFragment
import edu.alrizo.alrizo.ui.qrScanner.QRScannerFragment
import edu.alrizo.alrizo.ui.request.faqlist.FrequentlyAskedQuestionsListFragment
import java.util.Locale
import java.util.WeakHashMap

/**
 * Only the current activity is read from reactContext. The two public prop fields are shared by
 * every view this manager serves, so per-view values are kept in the weak maps below and reloaded
 * before each command.
 */
class MobileNavigationManager(private val reactContext: ReactApplicationContext) :
    ViewGroupManager<FrameLayout>() {

    companion object {
        private const val REACT_CLASS = "MobileNavigationManager"
        private const val COMMAND_CREATE = 1
        private const val COMMAND_DESTROY = 2

        /**
         * Keys are the lowercase names that setScreenName produces; a name with no key, or a null
         * name, makes both commands do nothing. Most entries construct a new fragment each time
         * they run, while the documents, patient and caregiveraccess entries return an instance
         * value instead of calling a constructor.
         */
        private val fragmentMap = mutableMapOf<String, () -> Fragment>(
            "allergies" to { AllergiesFragment() },
            "checksymptoms" to { CheckSymptomsFragment() },
            "documents" to { DocumentsFragment.instance },
            "expresscareonline" to { ExpressCareOnlineIntroductionFragment() },
            "fastpass" to { FastPassWebViewUrlFragment() },
            "healthissues" to { HealthIssuesFragment() },
            "letters" to { LettersFragment() },
            "login" to { LoginFragment() },
            "patient" to MobileNavigationManagerCompanionFragmentMapClosure9.instance,
            "pastappointments" to { AppointmentsAltPastFragment() },
            "profile" to { ProfileFragment() },
            "request" to { RequestAppointmentFragment() },
            "search" to { SearchFragment() },
            "today" to { TodayFragment() },
            "upcomingappointments" to { AppointmentsAltUpcomingFragment() },
            "video" to { ViewVideoFragment() },
            "vitalsigns" to { VitalSignsFragment() },
            "sendfeedback" to { SendFeedbackFragment() },
            "gethelp" to { GetHelpFragment() },
            "settings" to { SettingsFragment() },
            "about" to { AboutFragment() },
            "schedulingfaq" to { FrequentlyAskedQuestionsListFragment() },
            "mchsdirectory" to { AppointmentContactsFragment() },
            "username" to { UpdateUsernameFragment() },
            "password" to { UpdatePasswordFragment() },
            "caregiveraccess" to { CaregiverAccessFragment.instance },
            "privacysettings" to { PrivacyFragment() },
            "notificationsettings" to { NotificationSettingsFragment() },
            "mobileappointmentcheckin" to { MobileAppointmentCheckInFragment() },
            "appointment" to { AppointmentFragment() },
            "qrscanner" to { QRScannerFragment() },
            "deactivateaccount" to { DeactivateAccountFragment() }
        )
    }

    /**
     * Holds the name set on whichever view last received the prop. createFragment and
     * destroyFragment overwrite it from viewScreenNames before use, and setupFragment reads it, so
     * it must be loaded before setupFragment runs.
     */
    var propScreenName: String? = null
    var propScreenOptions: ReadableMap? = null
    /**
     * WeakHashMap holds its keys weakly, so an entry goes away once its FrameLayout is
     * garbage-collected, without explicit cleanup.
     */
    private val viewScreenNames = WeakHashMap<View, String?>()
    private val viewScreenOptions = WeakHashMap<View, ReadableMap?>()
    /**
     * Keyed by the container view id, which equals the reactNativeViewId passed to both commands,
     * so destroyFragment can find the loop that setupLayout started.
     */
    private val frameCallbacks = mutableMapOf<Int, Choreographer.FrameCallback>()

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun createViewInstance(reactContext: ThemedReactContext): FrameLayout {
        return FrameLayout(reactContext)
    }

    /**
     * commandId arrives as the numeric string of a value from getCommandsMap, e.g. "1" selects
     * COMMAND_CREATE. A non-numeric id makes toInt throw NumberFormatException, and unknown
     * numbers match no branch and are ignored.
     */
    override fun receiveCommand(root: FrameLayout, commandId: String, args: ReadableArray?) {
        super.receiveCommand(root, commandId, args)
        // args must be non-null, with the child container's view id at index 0; requireNotNull
        // throws IllegalArgumentException otherwise.
        val reactNativeViewId = requireNotNull(args).getInt(0)
        when (commandId.toInt()) {
            COMMAND_CREATE -> createFragment(root, reactNativeViewId)
            COMMAND_DESTROY -> destroyFragment(root, reactNativeViewId)
        }
    }

    /**
     * The JavaScript side dispatches commands by these names; the mapped numbers come back to
     * receiveCommand as strings.
     */
    override fun getCommandsMap(): Map<String, Int> {
        return mapOf(
            "create" to COMMAND_CREATE,
            "destroy" to COMMAND_DESTROY
        )
    }

    @ReactProp(name = "screenName")
    fun setScreenName(view: FrameLayout, screenName: String?) {
        if (screenName != null) {
            Log.d("NativeWrapper", screenName)
        }
        // Lowercasing with Locale.ROOT lets "UpcomingAppointments" match the key
        // "upcomingappointments" whatever the device locale.
        propScreenName = screenName?.lowercase(Locale.ROOT)
        viewScreenNames[view] = propScreenName
    }

    @ReactProp(name = "screenOptions")
    fun setScreenOptions(view: FrameLayout, screenOptions: ReadableMap?) {
        // Options are read only in setupFragment, for the appointment and video screens.
        propScreenOptions = screenOptions
        viewScreenOptions[view] = screenOptions
    }

    private fun getCurrentIdentity(): Identity? {
        // Gives null when the current activity is missing or is not a MainNavigationActivity; a null
        // Parcelable is still put into the bundle.
        return (reactContext.currentActivity as? MainNavigationActivity)?.currentIdentity
    }

    /**
     * Uses the same lookup as getCurrentIdentity and is null under the same conditions.
     */
    private fun getCurrentPatient(): Patient? {
        return (reactContext.currentActivity as? MainNavigationActivity)?.currentPatient
    }

    /**
     * Measures with EXACTLY specs equal to the view's current measured size and lays it out again
     * at its current bounds. The view keeps its size, while its children, including the fragment's
     * view, get measured and positioned.
     */
    private fun refreshViewChildLayout(view: View) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(view.measuredWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(view.measuredHeight, View.MeasureSpec.EXACTLY)
        )
        view.layout(view.left, view.top, view.right, view.bottom)
    }

    /**
     * Returns null only for null input. Every fragment gets the four common keys. Some screens
     * first get extra keys and then the common ones through putAll, so for a shared key the common
     * value would win. Example: "video" with videoURL "a" and videoName "b" yields VIDEO_URL=a and
     * VIDEO_NAME=b, ACCESSIBILITY_HTML from accessibilityHtml, and the patient, the identity,
     * IS_LEGACY_MODE=false and SHOW_ACTION_BAR=false.
     */
    private fun setupFragment(originalFragment: Fragment?): Fragment? {
        if (originalFragment == null) return null
        val currentIdentity = getCurrentIdentity()
        val currentPatient = getCurrentPatient()

        val args = Bundle()
        args.putParcelable("CURRENT_PATIENT", currentPatient)
        args.putParcelable("CURRENT_IDENTITY", currentIdentity)
        args.putBoolean("IS_LEGACY_MODE", false)
        args.putBoolean("SHOW_ACTION_BAR", false)

        // Branches on the shared propScreenName, which createFragment has just loaded for the
        // current root; arguments are set before the fragment is committed.
        when (propScreenName) {
            "appointment" -> {
                val bundle = Bundle()
                bundle.putString(
                    "APPOINTMENT_ID",
                    propScreenOptions?.getString("appointmentId")
                )
                bundle.putBoolean("FINISH_ACTIVITY", false)
                bundle.putAll(args)
                originalFragment.arguments = bundle
                return originalFragment
            }
            "video" -> {
                val bundle = Bundle()
                bundle.putString("VIDEO_URL", propScreenOptions?.getString("videoURL"))
                bundle.putString("VIDEO_NAME", propScreenOptions?.getString("videoName"))
                bundle.putString("ACCESSIBILITY_HTML", propScreenOptions?.getString("accessibilityHtml"))
                bundle.putAll(args)
                originalFragment.arguments = bundle
                return originalFragment
            }
            "qrscanner" -> {
                val bundle = Bundle()
                bundle.putString("INR_METER_SCANNER", "QRScan")
                bundle.putAll(args)
                originalFragment.arguments = bundle
                return originalFragment
            }
            "fastpass" -> {
                val bundle = Bundle()
                bundle.putBoolean("FINISH_ACTIVITY", false)
                bundle.putAll(args)
                originalFragment.arguments = bundle
                return originalFragment
            }
            "mchsdirectory" -> {
                val bundle = Bundle()

                bundle.putString("LOCATION", "MCHS")
                bundle.putBoolean("IS_FROM_APPOINTMENT_REQUESTS", true)
                bundle.putAll(args)
                originalFragment.arguments = bundle
                return originalFragment
            }
            "expresscareonline", "checksymptoms" -> {
                val bundle = Bundle()
                bundle.putBoolean("FINISH_ACTIVITY", false)
                bundle.putAll(args)
                originalFragment.arguments = bundle
                return originalFragment
            }
            else -> {}
        }
        // Screens without a branch, e.g. "today", get only the common arguments.
        originalFragment.arguments = args
        return originalFragment
    }

    /**
     * Starts a self-repeating frame callback for the container, which runs on every frame until
     * destroyFragment removes it.
     */
    fun setupLayout(view: View) {
        // Re-measure and lay out the container on every frame so the hosted fragment view is sized
        val callback = object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                refreshViewChildLayout(view)
                view.viewTreeObserver.dispatchOnGlobalLayout()
                // A Choreographer callback fires once per post, so reposting here is what keeps
                // the loop alive.
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
        // put returns any callback already stored for this id; unregistering it means a repeated
        // create for the same view leaves one loop running, not two.
        frameCallbacks.put(view.id, callback)?.let { Choreographer.getInstance().removeFrameCallback(it) }
        Choreographer.getInstance().postFrameCallback(callback)
    }

    /**
     * Order matters: load this root's props into the shared fields, start the layout loop, then
     * build and commit the fragment.
     */
    fun createFragment(root: FrameLayout, reactNativeViewId: Int) {
        propScreenName = viewScreenNames[root]
        propScreenOptions = viewScreenOptions[root]
        // When no child with this id is found under root, no layout loop starts, but the fragment
        // transaction is still attempted.
        val parentView = root.findViewById<ViewGroup>(reactNativeViewId)
        if (parentView != null) {
            setupLayout(parentView)
        }

        // With no current activity, nothing is committed. The cast requires the activity to be a
        // FragmentActivity and throws ClassCastException otherwise.
        if (reactContext.currentActivity != null) {
            val manager =
                (reactContext.currentActivity as FragmentActivity).supportFragmentManager

            // propScreenName is loaded at command time from the values stored for root, so the
            // fragment shown follows the screenName prop set on this view.
            // Both props are kept per view, so two views do not share one name or options map.
            fragmentMap[propScreenName]?.let {function->
                val fragment = setupFragment(function.invoke())
                // Not null here, since setupFragment returns null only for a null input.
                fragment?.let {
                    when {
                        propScreenName?.lowercase() == "upcomingappointments" && fragment.isAdded -> {
                            fragment.childFragmentManager
                                .beginTransaction()
                                .replace(
                                    reactNativeViewId,
                                    fragment,
                                    reactNativeViewId.toString()
                                )
                                .setReorderingAllowed(true)
                                .commit()
                        }
                        else -> {
                            // replace puts the fragment into the container whose id is
                            // reactNativeViewId and removes any fragment already there. The id
                            // string becomes its tag for destroyFragment. commit is asynchronous,
                            // so the fragment attaches on a later main-thread pass.
                            manager.beginTransaction()
                                .replace(
                                    reactNativeViewId,
                                    fragment,
                                    reactNativeViewId.toString()
                                )
                                .setReorderingAllowed(true)
                                .commit()
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the frame loop first, even when there is no activity, then removes the fragment tagged
     * with this view id.
     */
    fun destroyFragment(root: FrameLayout, reactNativeViewId: Int) {
        // Removing by reactNativeViewId matches because setupLayout keyed the callback by the
        // container's id, which is this same id.
        frameCallbacks.remove(reactNativeViewId)?.let { Choreographer.getInstance().removeFrameCallback(it) }
        propScreenName = viewScreenNames[root]
        propScreenOptions = viewScreenOptions[root]
        if (reactContext.currentActivity != null) {
            val manager =
                (reactContext.currentActivity as FragmentActivity).supportFragmentManager
            // The fragment that createFragment committed under this view id's tag is looked up
            // first; the factory runs only when no such fragment is found.
            fragmentMap[propScreenName]?.let {function ->
                (manager.findFragmentByTag(reactNativeViewId.toString()) ?: function.invoke())?.let { fragment ->
                    when {
                        // Taken only for upcomingappointments when the fragment is added to a
                        // manager other than the activity's.
                        propScreenName?.lowercase() == "upcomingappointments" && fragment.isAdded && fragment.parentFragmentManager !== manager -> {
                            fragment.childFragmentManager.beginTransaction()
                                .remove(fragment)
                                .commit()
                        }
                        // A fragment added through the activity manager is removed there. A
                        // fragment that is not added matches no branch, so nothing is removed.
                        fragment.isAdded -> {
                            manager.beginTransaction()
                                .remove(fragment)
                                .commit()
                        }
                    }
                }
            }
        }
    }
}
