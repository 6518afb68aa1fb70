package epic.mychart.android.library.location

import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.AccessResult
import epic.mychart.android.library.location.fragments.AppointmentArrivalOnboardingFragment
import epic.mychart.android.library.location.fragments.AppointmentArrivalPermissionsDisplayFragment
import epic.mychart.android.library.utilities.LocationUtil

/**
 * A utility object to launch needed pieces of the "self-arrival" feature.
 */
internal object AppointmentArrivalLauncher {

    /**
     * Prepares and returns the [Intent] to start the needed parts of the "self-arrival" feature depending upon the
     * current state needed.
     *
     * @param context The context of the processing.
     * @param userContext A carrier of the details from the user we desire to work on
     *
     * @return An [Intent] with the appropriate value from
     * [epic.mychart.android.library.components.ComponentActivity#makeIntent] or `null` if the feature is unavailable.
     */
    @JvmStatic
    fun createArrivalIntent(context: Context, userContext: UserContext?): Intent? {
        // Without a user there is nothing to build the next page for, so the feature is treated as
        // unavailable.
        if (userContext == null) return null

        val arrivalAccess = AppointmentLocationManager.checkArrivalAccess(context)
        //Check whether the feature may be offered
        return when(arrivalAccess) {
            // These three results still offer the feature, because the user can act on each of
            // them from the onboarding or permissions pages; any other result yields null.
            AccessResult.ACCESS_ALLOWED,
            AccessResult.FEATURE_SETTING_DISABLED,
            AccessResult.MISSING_APP_PERMISSION -> {
                // Background location already granted skips onboarding and goes straight to the
                // permissions display; otherwise onboarding is shown first.
                val hasPermission = LocationUtil.isBackgroundLocationAllowed()
                val fragment = if (hasPermission) {
                    AppointmentArrivalPermissionsDisplayFragment.newInstance(userContext)
                } else {
                    AppointmentArrivalOnboardingFragment.newInstance(userContext)
                }
                ComponentActivity.makeIntent(context, fragment)
            }
            else ->  null
        }
    }

    /**
     * Apply the desired status of the feature being enabled or not and handle the result to the user.
     *
     * @param activity The current activity in use
     * @param enabled The desired status of the feature
     */
    @JvmStatic
    fun applyArrivalSetting(activity: AppCompatActivity?, enabled: Boolean) {
        // A null activity makes this a no-op; neither the enable nor the disable path runs.
        if(activity == null) return
        if(enabled){
            //Person desires to start using the feature
            UserLocationManager.getInstance(activity).startListening(activity, AppointmentLocationManager.getLocationCallback(
                activity))
            // Enabling starts listening before the broadcast, so receivers of the enabled action
            // can rely on updates already being requested.
            BroadcastManager.sendLocalBroadcast(activity, "epic.mychart.android.library.broadcast.AppointmentOnboarding#ACTION_APPOINTMENT_ARRIVAL_SETTING_ENABLED")
        } else {
            //The person declined to use the feature. Turn off everything!
            AppointmentLocationManager.finishUpdate(activity,null)
            // Declining stops updates and then reminds the user with a long toast, since the
            // setting is otherwise turned off silently.
            ToastUtil.makeText(activity,
                R.string.wp_appointment_arrival_decline_reminder,
                Toast.LENGTH_LONG).show()
        }
    }
}
