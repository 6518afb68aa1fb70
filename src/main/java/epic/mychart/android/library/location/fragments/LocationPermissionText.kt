package epic.mychart.android.library.location.fragments

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.utilities.LocationUtil
import epic.mychart.android.library.utilities.LocationUtil.LocationPermissionStatus

/**
 * Helper class that returns strings and flags based on location permission status.
 */
internal object LocationPermissionText {

    /**
     * Returns the instructions header
     */
    fun getInstructions(context: Context): String =
        context.getString(R.string.wp_appointment_arrival_permissions_activity_instructions)

    /**
     * Returns the main title value
     */
    fun getLocationTitle(context: Context): String =
        context.getString(R.string.wp_appointment_arrival_permissions_activity_location_title_android)

    /**
     * Returns the text value for getting back a value that asks for the always location permission and we
     * did not get this value.
     */
    fun getLocationErrorText(context: Context): String {
        val permission = context.getString(R.string.wp_permissions_location_Android_always)
        return context.getString(
            R.string.wp_appointment_arrival_permissions_activity_location_error_android_always,
            permission
        )
    }

    /**
     * Returns the text value for describing that the location permission has been granted and it is valid.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    fun getLocationConfirmationText(context: Context): String {
        val permission = context.getString(R.string.wp_permissions_location_Android_always)
        // Before Q there is no separate background ("always") grant, so the plain confirmation is
        // used; the looked-up always label is unused on that path.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getString(
                R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android_always,
                permission
            )
        } else {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android)
        }
    }

    /**
     * Returns the confirmation text for the precise location permission
     */
    fun getPreciseLocationConfirmationText(context: Context): String =
        context.getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android_precise)

    /**
     * Returns the confirmation error text for the precise location permission
     */
    fun getPreciseLocationConfirmationErrorText(context: Context): String =
        context.getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_error_android_precise)

    /**
     * Returns text corresponding to the location warning text.  For android S, this will be a more general message, since multiple
     * permissions can be denied
     */
    fun getLocationWarningText(
        context: Context,
        locationPermissionStatus: LocationPermissionStatus
    ): String {
        val locationTape = context.getString(R.string.wp_permissions_location_Android_while_using)
        // From S on, several location grants can be denied at once, so the general warning wins
        // over any status, including MISSING_BACKGROUND_LOCATION_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return context.getString(R.string.wp_appointment_arrival_permissions_activity_location_warning_android_all)
        } else if (locationPermissionStatus == LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION) {
            return context.getString(
                R.string.wp_appointment_arrival_permissions_activity_location_warning_android,
                locationTape
            )
        } else {
            return context.getString(R.string.wp_appointment_arrival_permissions_activity_location_permission_denied_warning_android)
        }
    }

    /**
     * Gets the value for the enable button
     */
    fun getEnableButtonText(context: Context): String =
        context.getString(R.string.wp_appointment_arrival_enable_button)

    /**
     * Gets the accessibility text for the enable button, describing which permissions are missing
     * @param missingPermissionType code for the combination of missing permissions (0 to 6)
     */
    fun getEnableButtonAccessibilityText(context: Context, missingPermissionType: Int): String {
        // The missing-grant phrase is appended directly to the button label with no separator, so
        // spacing must come from the string resources.
        val builder = StringBuilder(context.getString(R.string.wp_appointment_arrival_enable_button))
        // Each code maps to one fixed set of missing grants: 0 location+bluetooth+alarm, 1
        // location+alarm, 2 alarm+bluetooth, 3 alarm, 4 location+bluetooth, 5 bluetooth, 6
        // location. Any other value, including negatives, returns only the button label.
        when (missingPermissionType) {
            0 -> builder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_bluetooth_alarm_missing))
            1 -> builder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_alarm_missing))
            2 -> builder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_alarm_bluetooth_missing))
            3 -> builder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_alarm_missing))
            4 -> builder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_bluetooth_missing))
            5 -> builder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_bluetooth_missing))
            6 -> builder.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_missing))
            else -> Unit
        }
        return builder.toString()
    }

    /**
     * Gets the button text for the decline button.
     */
    fun getDeclineButtonText(context: Context): String =
        context.getString(R.string.wp_appointment_arrival_decline_button)

    /**
     * Gets the text for the learn more button
     */
    fun getLearnMoreButtonText(context: Context): String =
        context.getString(R.string.wp_appointment_arrival_permissions_activity_learnmore_button)

    /**
     * Gets the bluetooth permission name
     */
    fun getBluetoothName(context: Context): String = context.getString(R.string.wp_bluetooth_name)

    /**
     * Gets the accessibility name for bluetooth
     */
    fun getBluetoothAccessibilityName(context: Context): String =
        context.getString(R.string.wp_bluetooth_name_accessibility)

    /**
     * Gets the bluetooth permissions button text
     */
    fun getBluetoothButtonText(context: Context): String {
        // With bluetooth off, the plain turn-on label is used when the beacon grant is held or a
        // rationale can still be shown; otherwise, and whenever bluetooth is already on, the label
        // that also mentions permissions is used.
        return if (!LocationUtil.isBluetoothEnabled(context)) {
            val hasPermissions = PermissionUtil.checkPermission(context, PermissionGroup.BLUETOOTH_BEACONS)
            val shouldShowRationale =
                epic.mychart.android.library.utilities.PermissionUtil.shouldShowRationaleForGroup(context, PermissionGroup.BLUETOOTH_BEACONS)
            if (hasPermissions || shouldShowRationale) {
                context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_bluetooth_button_android)
            } else {
                context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_bluetooth_button_android_permissions)
            }
        } else {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_bluetooth_button_android_permissions)
        }
    }

    /**
     * Gets the bluetooth confirmation text
     */
    fun getBluetoothConfirmationText(context: Context): String =
        context.getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_confirmation_android)

    /**
     * Gets the learn more text for bluetooth
     */
    fun getBluetoothLearnMoreText(context: Context): String {
        val p1 = context.getString(
            R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p1,
            context.getString(R.string.app_name)
        )
        val p2 =
            context.getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p2)
        val p3 = context.getString(
            R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p3,
            context.getString(R.string.app_name)
        )
        // The paragraphs are joined by a blank line, e.g. "p1\n\np2\n\np3".
        return TextUtils.join("\n\n", arrayOf(p1, p2, p3))
    }

    /**
     * Gets the instructions text for the precise location permission
     */
    fun getPreciseLocationInstructions(context: Context): String {
        val always = context.getString(R.string.wp_permissions_location_Android_always)
        return context.getString(
            R.string.wp_appointment_arrival_permissions_activity_location_instructions_android_precise,
            always
        )
    }

    /**
     * Gets the learn more text
     */
    fun getLocationLearnMoreText(context: Context): String {
        val appName = context.getString(R.string.app_name)
        val always = context.getString(R.string.wp_permissions_location_Android_always)
        var p1 =
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1, appName)
        // S is checked before Q because S also satisfies the Q test; swapping them would hide the
        // precise-location wording. Below Q, the first p1 built above is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            p1 =
                context.getString(
                    R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1_precise,
                    always,
                    appName
                )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            p1 =
                context.getString(
                    R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1_always,
                    always,
                    appName
                )
        }
        val p2 =
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_learnmore_p2, appName)
        return TextUtils.join("\n\n", arrayOf(p1, p2))
    }

    /**
     * Gets the location permission button text
     */
    fun getPermissionButtonText(context: Context, locationPermissionStatus: LocationPermissionStatus): String {
        val permission = context.getString(R.string.wp_permissions_location_Android_always)
        // The always label is looked up even for statuses that never use it.
        return when (locationPermissionStatus) {
            LocationPermissionStatus.MISSING_LOCATION_SERVICE -> context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_service_button_android)
            //if we need all locations on Sdk 31, use the closest summary permission string (all)
            LocationPermissionStatus.MISSING_MULTIPLE_LOCATION_PERMISSIONS -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_all_button_android)
            } else {
                context.getString(
                    R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_always,
                    permission
                )
            }
            // This branch returns the same text as the multiple-permissions branch; keep the two
            // in step if either changes.
            LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION ->
                //if we need all locations on Sdk 31, use the closest summary permission string (all)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_all_button_android)
                } else {
                    context.getString(
                        R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_always,
                        permission
                    )

                }
            LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION -> context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_precise_button_android)
            else -> context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android)
        }
    }

    /**
     * Gets the exact alarm button text
     */
    fun getExactAlarmButtonText(context: Context): String =
        context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_exact_alarm_button_android)


    /**
     * Gets the title associated with the exact alarm permission
     */
    fun getExactAlarmTitle(context: Context): String =
        context.getString(R.string.wp_appointment_arrival_permissions_activity_exact_alarm_title)

    /**
     * Gets the confirmation text associated with the exact alarm button
     */
    fun getExactAlarmConfirmationText(context: Context): String =
        context.getString(R.string.wp_appointment_arrival_permissions_activity_exact_alarm_confirmation_android)


    /**
     * Gets the learn more text associated with the exact alarm permission
     */
    fun getExactAlarmLearnMoreText(context: Context): String {
        val p1 = context.getString(
            R.string.wp_appointment_arrival_permissions_activity_exact_alarm_learnmore_p1,
            context.getString(R.string.app_name)
        )
        val p2 =
            context.getString(R.string.wp_appointment_arrival_permissions_activity_exact_alarm_learnmore_p2)
        return TextUtils.join("\n\n", arrayOf(p1, p2))
    }

    /**
     *  Returns true if we should make a request for this prompt when the handler is asked
     * @param context An android context
     * @param skipLocation Are we intending to skip the location during our prompting handler
     */
    fun shouldRequestLocationPermission(context: Context, skipLocation: Boolean, locationPermissionStatus: LocationPermissionStatus): Boolean {
        //only request on SDK 31 and above
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Once every prerequisite is met, nothing is requested, whatever the permission check
            // would return.
            if (locationPermissionStatus == LocationPermissionStatus.ALL_PREREQUISITE_MET) {
                false
            } else {
                if (!skipLocation) {
                    // A request is made only when location is not skipped and the LOCATION group
                    // is not yet granted. Below S the answer is always false.
                    !PermissionUtil.checkPermission(context, PermissionGroup.LOCATION)
                } else {
                    false
                }
            }
        } else {
            false
        }
    }

    /**
     * Returns true if we should request the background location permission (android 31 + only)
     * @param context An android context
     * @param skipLocation Are we intending to skip the location during our prompting handler
     * @param locationPermissionStatus the current status of our location permission
     */
    fun shouldRequestBackgroundLocationPermission(context: Context, skipLocation: Boolean, locationPermissionStatus: LocationPermissionStatus): Boolean {
        //if we don't have the proper sdk version, we don't want to invoke the handler
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (locationPermissionStatus == LocationPermissionStatus.ALL_PREREQUISITE_MET) {
                false
            } else {
                if (!skipLocation) {
                    // This mirrors shouldRequestLocationPermission but checks the
                    // BACKGROUND_LOCATION group instead.
                    !PermissionUtil.checkPermission(context, PermissionGroup.BACKGROUND_LOCATION)
                } else {
                    false
                }
            }
        } else {
            false
        }
    }


    /**
     * Returns true if we should show a rationale screen prior to asking for the background location permission (android 30 + only)
     * @param skipLocation Are we intending to skip the location during our prompting handler
     * @param locationPermissionStatus the current status of our location permission
     */
    fun shouldShowBackgroundLocationRationale(
        skipLocation: Boolean,
        locationPermissionStatus: LocationPermissionStatus
    ): Boolean {
        // Unlike its S-only neighbours, this starts at R. The rationale is shown only when
        // location is not skipped and something other than the location service is missing,
        // because a rationale cannot fix a service that is switched off.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) &&
                !skipLocation &&
                locationPermissionStatus != LocationPermissionStatus.ALL_PREREQUISITE_MET &&
                locationPermissionStatus != LocationPermissionStatus.MISSING_LOCATION_SERVICE
    }

    /**
     * Returns true if location was skipped while location permissions are still missing (android 31 + only)
     * @param skipLocation Are we intending to skip the location during our prompting handle
     * @param locationPermissionStatus the current status of our location permission
     */
    fun shouldShowBackgroundSettingsNote(
        skipLocation: Boolean,
        locationPermissionStatus: LocationPermissionStatus
    ): Boolean {
        // This is the skipped counterpart of shouldShowBackgroundLocationRationale: it is true
        // only when location was skipped and a grant, not the service, is still missing. It
        // applies only from S on.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) &&
                skipLocation &&
                locationPermissionStatus != LocationPermissionStatus.ALL_PREREQUISITE_MET &&
                locationPermissionStatus != LocationPermissionStatus.MISSING_LOCATION_SERVICE
    }

    /**
     * Determines if we can skip prompting for background location
     * @param skipLocation Are we intending to skip the location during our prompting handle
     * @param locationPermissionStatus the current status of our location permission
     */
    fun shouldSkipBackgroundLocationPrompt(
        context: Context,
        skipLocation: Boolean,
        locationPermissionStatus: LocationPermissionStatus
    ): Boolean {
        //if all prerequisites are met there is nothing to prompt for
        return if (locationPermissionStatus == LocationPermissionStatus.ALL_PREREQUISITE_MET) {
            true
        } else {
            //on android 31 and above, skip only if location wasn't skipped and background location is already granted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // If location was skipped, the prompt is not skipped even when background location
                // is granted.
                if (!skipLocation) {
                    PermissionUtil.checkPermission(context, PermissionGroup.BACKGROUND_LOCATION)
                } else {
                    false
                }
            } else {
                // Below S, a status short of ALL_PREREQUISITE_MET never skips the prompt.
                false
            }
        }
    }

    /**
     * Returns true if not all location prerequisites are met
     * @param locationPermissionStatus the current status of our location permission
     */
    fun isPrerequisiteUnmet(locationPermissionStatus: LocationPermissionStatus): Boolean {
        // Every status other than ALL_PREREQUISITE_MET counts as unmet, including
        // MISSING_LOCATION_SERVICE.
        return locationPermissionStatus != LocationPermissionStatus.ALL_PREREQUISITE_MET
    }

    /**
     * Determines if we can skip prompting for regular location (android 31 + only)
     * @param skipLocation Are we intending to skip the location during our prompting handle
     * @param locationPermissionStatus the current status of our location permission
     */
    fun canSkipLocationPrompt(
        context: Context,
        skipLocation: Boolean,
        locationPermissionStatus: LocationPermissionStatus
    ): Boolean {
        //skip if all prerequisites are met, or if location wasn't skipped and the location permission is granted
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (locationPermissionStatus == LocationPermissionStatus.ALL_PREREQUISITE_MET) {
                true
            } else {
                if (!skipLocation) {
                    // The foreground LOCATION group is checked here, not BACKGROUND_LOCATION.
                    PermissionUtil.checkPermission(context, PermissionGroup.LOCATION)
                } else {
                    false
                }

            }
        } else {
            false
        }
    }

}
