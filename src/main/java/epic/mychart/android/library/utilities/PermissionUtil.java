package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A utility class for requesting and handling permissions.
 */
public final class PermissionUtil {

    /**
     * A callback that is also told when a permission has been permanently denied.
     */
    public interface SettingsPromptCallback extends PermissionResultCallback {
        /**
         * A callback for when a permission has been permanently denied, which requires the user to manually override in their settings.
         */
        void onPermanentlyDenied();
    }

    /**
     * A class that represents the possible callbacks when the results of a permission request comes back
     */
    public interface PermissionResultCallback {
        /**
         * A callback function when the permissions were granted and we are ready
         * to proceed.
         */
        void onPermissionsGranted();

        /**
         * A callback for when the positive button of the settings dialog is clicked without opening the settings.
         */
        void onCancel();

        /**
         * A callback for when the permissions were not granted and the flow continues without them.
         */
        void onProceed();

        /**
         * A callback for when a dialog is dismissed or the request ends without a result.
         */
        void onDismissed();
    }

    /**
     * The outcome of a request made with {@link #requestPermissions(PermissionHost, String[],
     * DeniedPermissionBehaviorEnum, int, int, PermissionCallback)}.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        /**
         * The permission was denied before and the system no longer asks for it.
         */
        void onNeverAskAgain();

        void onRationaleShown();
    }

    /**
     * The outcome of a request made with {@link #requestPermissions(PermissionHost, String[],
     * DeniedPermissionBehaviorEnum, int, int, PermissionListener)}.
     */
    public interface PermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();

        void onPermissionDeniedPermanently();

        void onRationaleShown();
    }

    /**
     * Indicates how to handle permissions being denied.
     */
    public enum DeniedPermissionBehaviorEnum {

        /**
         * Indicates to never show an error, even if there is an error message supplied.
         */
        NEVER_SHOW_ERROR,

        /**
         * Indicates to show an error only if the user selected the Never Ask Again option.
         */
        SHOW_IF_NEVER_ASK_AGAIN,

        /**
         * Indicates to always show an error if there is an error message supplied, before proceeding.
         */
        ALWAYS_SHOW_ERROR,
    }

    /**
     * The object that requests the permissions and receives their results.
     */
    public interface PermissionHost {
        /**
         * Returned fresh on each read, so the result handler checks it for null and then calls it
         * again; an implementation should return the same instance throughout one request.
         */
        @Nullable SettingsPromptCallback getPermissionCallback();
        /**
         * Used by the result handler and the rationale check to ask whether a denied permission
         * would still get a system rationale.
         */
        ComponentActivity getHostActivity();
        Context getHostContext();
        /**
         * Wraps the launcher registration; the permission result callback passed in is what later
         * drives the caller's callback.
         */
        @NonNull ActivityResultLauncher<String[]> registerLauncher(ActivityResultContracts.RequestMultiplePermissions contract, ActivityResultCallback<Map<String, Boolean>> callback);
        /**
         * Launches the system request for exactly these permissions and routes the result to the
         * given callback.
         */
        void requestPermissions(String[] permissions, SettingsPromptCallback callback);
    }

    /**
     * Filters to the permissions not yet granted, then runs prominent disclosures before any
     * prompt or system request. The full list and the missing list both travel on, because the
     * rationale check uses the full list while the request uses only the missing one.
     */
    private static void requestPermissionsWithDisclosures(PermissionHost host, @NonNull String[] permissions,
                                                          int promptTitle, int promptMessage,
                                                          DeniedPermissionBehaviorEnum deniedBehavior,
                                                          int deniedTitle, int deniedMessage,
                                                          int positiveRes, int negativeRes,
                                                          boolean usesSensorData,
                                                          PermissionResultCallback callback) {
        List<String> missingPermissions = new ArrayList<>();
        // Only request the permissions that are not granted yet
        for (String permission : permissions) {
            // Each permission is checked on its own, so a group that is partly granted asks only
            // for the rest.
            if (!com.brivitra.patientengagement.core.permissions.PermissionUtil.checkPermission(host.getHostContext(), permission)) {
                missingPermissions.add(permission);
            }
        }

        // With nothing missing, the callback gets onPermissionsGranted synchronously and no
        // disclosure, prompt or request is shown.
        if (missingPermissions.isEmpty()) {
            // All permissions are already granted so we don't need to show any dialog
            callback.onPermissionsGranted();
            return;
        }

        // A fresh array is built, so later changes to the list cannot touch what the handler
        // holds.
        String[] missingPermissionsArray = missingPermissions.toArray(new String[0]);

        com.brivitra.patientengagement.core.permissions.PermissionUtil.showProminentDisclosures(host.getHostContext(),
                missingPermissionsArray, usesSensorData,
                new ProminentDisclosureHandler(callback, deniedTitle, deniedMessage, deniedBehavior, host, positiveRes, negativeRes, promptTitle, promptMessage, permissions, missingPermissionsArray));
    }

    /**
     * True as soon as any one permission would show a rationale; an empty array gives false.
     */
    private static boolean shouldShowRationale(@NonNull Activity activity,
                                               @NonNull String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Requests the permissions that are not granted yet, showing the denied error as the behavior
     * says; the callback hears whether they were granted. A permission the system no longer asks
     * for goes through the settings dialog of the request, so it is reported as denied.
     */
    public static void requestPermissions(PermissionHost host, @NonNull String[] permissions,
                                          DeniedPermissionBehaviorEnum deniedBehavior, int deniedTitle, int deniedMessage,
                                          final PermissionCallback callback) {
        requestPermissionsWithDisclosures(host, permissions, 0, 0, deniedBehavior, deniedTitle, deniedMessage,
                R.string.wp_utils_permission_set_permissions, R.string.wp_utils_permission_nevermind, false,
                new PermissionResultCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        callback.onGranted();
                    }

                    @Override
                    public void onCancel() {
                        callback.onDenied();
                    }

                    @Override
                    public void onProceed() {
                        callback.onDenied();
                    }

                    @Override
                    public void onDismissed() {
                        callback.onDenied();
                    }
                });
    }

    public static void requestPermissions(PermissionHost host, @NonNull String[] permissions,
                                          DeniedPermissionBehaviorEnum deniedBehavior, int deniedTitle, int deniedMessage,
                                          final PermissionListener listener) {
        requestPermissions(host, permissions, deniedBehavior, deniedTitle, deniedMessage, new PermissionCallback() {
            @Override
            public void onGranted() {
                listener.onPermissionGranted();
            }

            @Override
            public void onDenied() {
                listener.onPermissionDenied();
            }

            @Override
            public void onNeverAskAgain() {
                listener.onPermissionDeniedPermanently();
            }

            @Override
            public void onRationaleShown() {
                listener.onRationaleShown();
            }
        });
    }

    /**
     * Private constructor for the utility methods.
     */
    private PermissionUtil() {  }

    /**
     * Shows the dialog for changing permission settings when the user has denied a permission.
     * @param context             The context to use to inflate and show the dialog.
     * @param titleRes            A resource ID for the title of the dialog.
     * @param messageRes          A resource ID for the message of the dialog.
     * @param positiveRes         A resource ID for the positive button text to show.
     * @param negativeRes         A resource ID for the negative button text to show.
     * @param showNeverAskAgain   Whether the positive button sends the user to the app's settings.
     * @param callback            A callback for the result.  Cannot be null.
     */
    /**
     * Whether the app holds the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showSettingsDialog(Context context, int titleRes, int messageRes,
                                          int positiveRes, int negativeRes,
                                          final boolean showNeverAskAgain,
                                          final PermissionResultCallback callback) {
        // Every settings dialog in this class goes through here, so behavior is the same whether
        // the call comes from outside or from the request flow.
        showSettingsDialogImpl(context, titleRes, messageRes, positiveRes, negativeRes, showNeverAskAgain, callback);
    }

    /**
     * Any-of semantics; shouldShowRationaleForGroup below uses all-of semantics instead.
     */
    public static boolean shouldShowRationaleForPermissions(@NonNull Activity activity,
                                               @NonNull String[] permissions) {
        return shouldShowRationale(activity, permissions);
    }

    /**
     * Checks whether a permission rationale should be shown for every permission in a group.
     * @param context The activity context to use
     * @param permissionGroup A permission group, such as Camera or Location
     * @return True if a rationale should be shown for all permissions in the group, and false otherwise.
     */
    public static boolean shouldShowRationaleForGroup(
            @NonNull Context context,
            @NonNull PermissionGroup permissionGroup) {

        // All-of semantics: one permission without a rationale makes the result false. A group
        // with no permissions gives true.
        for (String permission : permissionGroup.getPermissions()) {
            // Casts the context to Activity, so any other context type throws ClassCastException.
            if (!((Activity)context).shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the start activity intent for doing an app settings intent, to send the user to the app's settings within the device settings.
     * @param context The activity context to use
     * @return          The Intent to start the app settings intent, to send the user to the app's settings within the device settings.
     */
    public static Intent createAppSettingsIntent(Context context) {
        // Opens this app's details page in system settings, where the user can grant a permission
        // that can no longer be requested in-app.
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with the app's own package name targets this app's page; the third
        // argument is the fragment, which is left null.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        return intent;
    }
    /**
     * Requests a permission group, if needed. If the permissions in the passed-in group are already granted,
     * calls {@link PermissionResultCallback#onPermissionsGranted} on the passed-in callback.
     *
     * @param host the host object for the permission. can be an activity or fragment
     *
     * @param permissionGroup the permission-group to be requested
     * @param callback the {@link PermissionResultCallback} to be passed to the caller
     */
    public static void requestPermissionGroup(PermissionHost host, @NonNull PermissionGroup permissionGroup,
                                              PermissionResultCallback callback) {
        // Zero prompt and denied resources with NEVER_SHOW_ERROR mean no prompt and no error
        // dialog, only the disclosures and the system request.
        requestPermissionGroupWithMessages(host, permissionGroup, 0, 0, DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR, 0, 0, callback);
    }

    /**
     * Requests a permission group, if needed. If the permissions in the passed-in group are already granted,
     * calls {@link PermissionResultCallback#onPermissionsGranted} on the passed-in callback.
     *
     * @param host the host object for the permission. can be an activity or fragment
     * @param permissionGroup The group of permissions to request.  There must be at least one.
     * @param deniedBehavior What to do if there is an error message due to the permission being denied.  Note if not set to NEVER_SHOW_ERROR, you must provide at least one of the error title or message.
     * @param deniedTitle If there should be an error dialog, this is the error dialog title text.  Note if this value is set to 0, then deniedMessage must be provided to be a valid error message (titleless message)
     * @param deniedMessage If there should be an error dialog, this is the error dialog main text.  Note if this value is set to 0, then deniedTitle must be provided to be a valid error message (messageless title)
     * @param callback          The callback to receive the permissions result. This is the only way to know if permissions were granted or denied.
     */
    public static void requestPermissionGroupWithError(PermissionHost host, PermissionGroup permissionGroup, DeniedPermissionBehaviorEnum deniedBehavior, int deniedTitle, int deniedMessage, PermissionResultCallback callback) {
        // No prompt is shown because both prompt resources are 0; only the denied-error settings
        // apply.
        requestPermissionGroupWithMessages(host, permissionGroup, 0, 0, deniedBehavior, deniedTitle, deniedMessage, callback);
    }

    /**
     * Requests a permission group, if needed. If the permissions in the passed-in group are already granted,
     * calls {@link PermissionResultCallback#onPermissionsGranted} on the passed-in callback.
     *
     * @param host the host object for the permission. can be an activity or fragment
     * @param permissionGroup The group of permissions to request.  There must be at least one.
     * @param deniedBehavior What to do if there is an error message due to the permission being denied.  Note if not set to NEVER_SHOW_ERROR, you must provide at least one of the error title or message.
     * @param deniedTitle If there should be an error dialog, this is the error dialog title text.  Note if this value is set to 0, then deniedMessage must be provided to be a valid error message (titleless message)
     * @param deniedMessage If there should be an error dialog, this is the error dialog main text.  Note if this value is set to 0, then deniedTitle must be provided to be a valid error message (messageless title)
     * @param usesSensorData Passed on to the prominent disclosures.
     * @param callback          The callback to receive the permissions result. This is the only way to know if permissions were granted or denied.
     */
    public static void requestPermissionGroupWithErrorAndDisclosure(PermissionHost host, PermissionGroup permissionGroup, DeniedPermissionBehaviorEnum deniedBehavior, int deniedTitle, int deniedMessage, boolean usesSensorData, PermissionResultCallback callback) {
        // Same as requestPermissionGroupWithError, but the sensor-data flag is passed on to the
        // disclosures.
        requestPermissionGroupWithMessagesAndDisclosure(host, permissionGroup, 0, 0, deniedBehavior, deniedTitle, deniedMessage, usesSensorData, callback);
    }

    /**
     * Requests a permission group, if needed. If the permissions in the passed-in group are already granted,
     * calls {@link PermissionResultCallback#onPermissionsGranted} on the passed-in callback.
     *
     * @param host the host object for the permission. can be an activity or fragment
     * @param permissionGroup The group of permissions to request.  There must be at least one.
     * @param promptTitleRes    A title for the prompt dialog. If both prompt values are 0, no prompt is shown.
     * @param promptMessageRes  A message to show for the prompt dialog. If both prompt values are 0, no prompt is shown.
     * @param deniedBehavior What to do if there is an error message due to the permission being denied.  Note if not set to NEVER_SHOW_ERROR, you must provide at least one of the error title or message.
     * @param deniedTitle If there should be an error dialog, this is the error dialog title text.  Note if this value is set to 0, then deniedMessage must be provided to be a valid error message (titleless message)
     * @param deniedMessage If there should be an error dialog, this is the error dialog main text.  Note if this value is set to 0, then deniedTitle must be provided to be a valid error message (messageless title)
     * @param callback          The callback to receive the permissions result. This is the only way to know if permissions were granted or denied.
     */
    public static void requestPermissionGroupWithMessages(PermissionHost host, @NonNull PermissionGroup permissionGroup,
                                                          int promptTitleRes,
                                                          int promptMessageRes,
                                                          DeniedPermissionBehaviorEnum deniedBehavior, int deniedTitle, int deniedMessage,
                                                          PermissionResultCallback callback) {
        // Fills in the default button texts that every settings dialog and prompt dialog in the
        // flow uses.
        requestPermissionGroupWithTexts(host, permissionGroup, promptTitleRes, promptMessageRes, deniedBehavior, deniedTitle, deniedMessage, R.string.wp_utils_permission_set_permissions, R.string.wp_utils_permission_nevermind, callback);
    }

    /**
     * Requests a permission group, if needed. If the permissions in the passed-in group are already granted,
     * calls {@link PermissionResultCallback#onPermissionsGranted} on the passed-in callback.
     *
     * @param host the host object for the permission. can be an activity or fragment
     * @param permissionGroup The group of permissions to request.  There must be at least one.
     * @param promptTitleRes    A title for the prompt dialog. If both prompt values are 0, no prompt is shown.
     * @param promptMessageRes  A message to show for the prompt dialog. If both prompt values are 0, no prompt is shown.
     * @param deniedBehavior What to do if there is an error message due to the permission being denied.  Note if not set to NEVER_SHOW_ERROR, you must provide at least one of the error title or message.
     * @param deniedTitle If there should be an error dialog, this is the error dialog title text.  Note if this value is set to 0, then deniedMessage must be provided to be a valid error message (titleless message)
     * @param deniedMessage If there should be an error dialog, this is the error dialog main text.  Note if this value is set to 0, then deniedTitle must be provided to be a valid error message (messageless title)
     * @param usesSensorData Passed on to the prominent disclosures.
     * @param callback          The callback to receive the permissions result. This is the only way to know if permissions were granted or denied.
     */
    public static void requestPermissionGroupWithMessagesAndDisclosure(PermissionHost host, @NonNull PermissionGroup permissionGroup,
                                                                       int promptTitleRes,
                                                                       int promptMessageRes,
                                                                       DeniedPermissionBehaviorEnum deniedBehavior, int deniedTitle, int deniedMessage,
                                                                       boolean usesSensorData,
                                                                       PermissionResultCallback callback) {
        requestPermissionGroupWithTextsAndDisclosure(host, permissionGroup, promptTitleRes, promptMessageRes, deniedBehavior, deniedTitle, deniedMessage, R.string.wp_utils_permission_set_permissions, R.string.wp_utils_permission_nevermind, usesSensorData, callback);
    }

    /**
     * Requests a permission group, if needed. If the permissions in the passed-in group are already granted,
     * calls {@link PermissionResultCallback#onPermissionsGranted} on the passed-in callback.
     *
     * @param host the host object for the permission. can be an activity or fragment
     * @param permissionGroup The group of permissions to request.  There must be at least one.
     * @param promptTitleRes    A title for the prompt dialog. If both prompt values are 0, no prompt is shown.
     * @param promptMessageRes  A message to show for the prompt dialog. If both prompt values are 0, no prompt is shown.
     * @param deniedBehavior What to do if there is an error message due to the permission being denied.  Note if not set to NEVER_SHOW_ERROR, you must provide at least one of the error title or message.
     * @param deniedTitle If there should be an error dialog, this is the error dialog title text.  Note if this value is set to 0, then deniedMessage must be provided to be a valid error message (titleless message)
     * @param deniedMessage If there should be an error dialog, this is the error dialog main text.  Note if this value is set to 0, then deniedTitle must be provided to be a valid error message (messageless title)
     * @param positiveRes The text to show for the positive button
     * @param negativeRes The text to show for the negative button
     * @param callback          The callback to receive the permissions result. This is the only way to know if permissions were granted or denied.
     */
    public static void requestPermissionGroupWithTexts(PermissionHost host, @NonNull PermissionGroup permissionGroup,
                                                       int promptTitleRes,
                                                       int promptMessageRes,
                                                       DeniedPermissionBehaviorEnum deniedBehavior, int deniedTitle, int deniedMessage,
                                                       int positiveRes, int negativeRes,
                                                       PermissionResultCallback callback) {
        // The sensor-data flag is always false on this path.
        requestPermissionsWithDisclosures(host, permissionGroup.getPermissions(), promptTitleRes, promptMessageRes, deniedBehavior, deniedTitle, deniedMessage, positiveRes, negativeRes, false, callback);
    }

    /**
     * Requests a permission group, if needed. If the permissions in the passed-in group are already granted,
     * calls {@link PermissionResultCallback#onPermissionsGranted} on the passed-in callback.
     *
     * @param host the host object for the permission. can be an activity or fragment
     * @param permissionGroup   The group of permissions to request.  There must be at least one.
     * @param promptTitleRes    A title for the prompt dialog. If both prompt values are 0, no prompt is shown.
     * @param promptMessageRes  A message to show for the prompt dialog. If both prompt values are 0, no prompt is shown.
     * @param deniedBehavior What to do if there is an error message due to the permission being denied.  Note if not set to NEVER_SHOW_ERROR, you must provide at least one of the error title or message.
     * @param deniedTitle       If there should be an error dialog, this is the error dialog title text.
     *                          Note if this value is set to 0, then deniedMessage must be provided to be a valid error message (titleless message)
     * @param deniedMessage     If there should be an error dialog, this is the error dialog main text.
     *                          Note if this value is set to 0, then deniedTitle must be provided to be a valid error message (messageless title)
     * @param positiveRes       The text to show for the positive button
     * @param negativeRes       The text to show for the negative button
     * @param usesSensorData    Passed on to the prominent disclosures.
     * @param callback          The callback to receive the permissions result. This is the only way to know if permissions were granted or denied.
     */
    public static void requestPermissionGroupWithTextsAndDisclosure(PermissionHost host, @NonNull PermissionGroup permissionGroup,
                                                                    int promptTitleRes, int promptMessageRes,
                                                                    DeniedPermissionBehaviorEnum deniedBehavior, int deniedTitle, int deniedMessage,
                                                                    int positiveRes, int negativeRes,
                                                                    boolean usesSensorData,
                                                                    PermissionResultCallback callback) {
        requestPermissionsWithDisclosures(host, permissionGroup.getPermissions(),
                promptTitleRes, promptMessageRes, deniedBehavior, deniedTitle, deniedMessage,
                positiveRes, negativeRes, usesSensorData, callback);
    }

    /**
     * Converts webkit permissions to manifest permissions and requests the ones that are not granted yet.
     * If all of them are already granted, calls {@link PermissionResultCallback#onPermissionsGranted} via the callback.
     * If a camera or microphone permission is permanently denied, a dialog pointing to the settings is shown.
     *
     * @param host the host object for the permission. can be an activity or fragment
     * @param permissions       The webkit permissions to request.  Cannot be null.
     * @param callback          The callback to receive the permissions result. This is the only way to know if permissions were granted or denied.
     */
    public static void requestWebkitPermissions(PermissionHost host,
                                                @NonNull String[] permissions,
                                                PermissionResultCallback callback) {
        // The list may be shorter than the input when some webkit permissions have no manifest
        // match; when it ends up empty, the callback gets onPermissionsGranted at once.
        List<String> normalPermissionsList = com.brivitra.patientengagement.core.permissions.PermissionUtil.convertWebkitPermissionsToManifestPermissionsList(permissions);
        int neverAskTitle = R.string.wp_permissions_never_requested_error_title;
        int neverAskMessage = 0;

        // Camera and microphone together take priority, so a combined request gets one message
        // covering both.
        if (normalPermissionsList.contains(android.Manifest.permission.RECORD_AUDIO) && normalPermissionsList.contains(android.Manifest.permission.CAMERA)) {
            neverAskMessage = R.string.wp_permissions_never_requested_camera_and_microphone_message;
        } else if (normalPermissionsList.contains(android.Manifest.permission.RECORD_AUDIO)) {
            neverAskMessage = R.string.wp_permissions_never_requested_microphone_message;
        } else if (normalPermissionsList.contains(android.Manifest.permission.CAMERA)) {
            neverAskMessage = R.string.wp_permissions_never_requested_camera_message;
        } else {
            // No error text for other permissions
            neverAskTitle = 0;
        }

        // The error dialog appears only on a permanent denial. For other permissions both denied
        // resources are 0, so the dialog is skipped and the callback gets onProceed.
        requestPermissionsWithDisclosures(host, normalPermissionsList.toArray(new String[0]), 0, 0, DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN, neverAskTitle, neverAskMessage, R.string.wp_utils_permission_set_permissions, R.string.wp_utils_permission_nevermind, false, callback);
    }

    /**
     * Registers a handler for permission request callbacks
     * @param host The host that needs the permission.
     * @return the launcher for the permission request.
     */
    public static ActivityResultLauncher<String[]> registerPermissionLauncher(PermissionHost host) {
        // Needs to be registered before the host is started, as the activity result API requires,
        // so that results delivered after recreation still arrive.
        return host.registerLauncher(new ActivityResultContracts.RequestMultiplePermissions(), (ActivityResultCallback<Map<String, Boolean>>) result -> {
            handlePermissionResults(host, result);
        });
    }

    /**
     * Maps the system result onto the host's current callback. An empty map means the request was
     * cancelled or interrupted, and it becomes onDismissed.
     */
    private static void handlePermissionResults(PermissionHost host, Map<String, Boolean> result) {
        if (!result.isEmpty()) {
            boolean permissionPermanentlyDenied = false;
            boolean allPermissionsGranted = true;
            // Stops at the first permanently denied entry, since any permanent denial decides the
            // outcome.
            for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                if (!entry.getValue()) {
                    allPermissionsGranted = false;
                    // No rationale right after a denial means the system will not ask again, so
                    // the user has to go to settings. It can also read false for other reasons
                    // than "never ask again".
                    permissionPermanentlyDenied = !host.getHostActivity().shouldShowRequestPermissionRationale(entry.getKey());
                    if (permissionPermanentlyDenied) {
                        break;
                    }
                }
            }

            // Without a registered callback the result is dropped silently.
            if (host.getPermissionCallback() != null) {
                // A permanent denial takes priority over both the granted and the proceed outcome.
                if (permissionPermanentlyDenied) {
                    host.getPermissionCallback().onPermanentlyDenied();
                } else if (allPermissionsGranted) {
                    host.getPermissionCallback().onPermissionsGranted();
                } else {
                    host.getPermissionCallback().onProceed();
                }
            }

        } else {
            if (host.getPermissionCallback() != null) {
                host.getPermissionCallback().onDismissed();
            }
        }
    }


    /**
     * Shows the dialog for changing permission settings when the user has denied a permission.
     *
     * @param context           The context to use to inflate and show the dialog.
     * @param titleRes          A resource ID for the title of the dialog.
     * @param messageRes        A resource ID for the message of the dialog.
     * @param positiveRes       A resource ID for the positive button text to show.
     * @param negativeRes       A resource ID for the negative button text to show.
     * @param showNeverAskAgain Whether the positive button sends the user to the app's settings.
     * @param callback          A callback for the result.  Cannot be null.
     */
    private static void showSettingsDialogImpl(Context context, int titleRes, int messageRes,
                                               int positiveRes, int negativeRes,
                                               final boolean showNeverAskAgain,
                                               final PermissionResultCallback callback) {
        // Exactly one callback method runs per button choice, and onDismiss also calls
        // onDismissed, so a caller can get onDismissed twice on the settings path.
        DialogUtil.showConfirmDialog(context,
                titleRes,
                messageRes,
                positiveRes, negativeRes,
                new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int whichButton) {
                        // The settings path reports onDismissed before leaving the app, because
                        // the result of the settings screen is never reported back through the
                        // callback.
                        if (showNeverAskAgain) {
                            // never ask again, open settings
                            callback.onDismissed();
                            Intent intent = createAppSettingsIntent(context);
                            // An Activity context starts settings for a result with request code
                            // 3101. Other contexts use plain startActivity, which may need
                            // FLAG_ACTIVITY_NEW_TASK outside an activity.
                            if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(intent, 3101);
                            } else {
                                context.startActivity(intent);
                            }
                            return;
                        }

                        // Without the settings option, the positive button only acknowledges the
                        // dialog, and the caller gets onCancel.
                        callback.onCancel();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int whichButton) {
                        callback.onProceed();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        callback.onDismissed();
                    }
                });
    }

}
