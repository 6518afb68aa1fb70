package epic.mychart.android.library.api.accountsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.ThisDevice;

/**
 * API for interacting with push notifications when using the account support feature.
 *
 */
public final class WPAPIAccountSettings {
    /**
     * The enum which represents the status of push notifications.
     */
    public enum WPPushNotificationsStatus {
        ON,
        OFF,
        NOT_SUPPORTED
    }

    /**
     * The enum which represents the result of setting the status of push notifications.
     */
    public enum WPSetPushNotificationsStatusResult {
        TURNED_ON,
        FAILED_TO_TURN_ON,
        TURNED_OFF,
        FAILED_TO_TURN_OFF,
        NOT_SUPPORTED
    }

    /**
     * The constant which represents the communities (account access) connection update.
     */
    public static final String COMMUNITY_CONNECTION_UPDATE = "epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE";

    /**
     * Listener to get the push notifications status and the result of setting the push notifications status.
     */
    public interface WPAPIPushNotificationsListener {
        /**
         * Called when the status of push notifications is returned.
         * @param status The status of push notifications.
         */
        void onPushNotificationsStatusReturned(WPPushNotificationsStatus status);

        /**
         * Called when the result of setting the status of push notifications is returned.
         * @param result The result of setting the status of push notifications.
         */
        void onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult result);
    }

    /**
     * Checks if the Account support feature is supported locally.
     * @return The local access to the Account support feature.
     */
    @Deprecated
    public static WPAPIAccessResult accessResultForAccountSettings() {
        if (!TextViewUtil.isLoggedIn()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        if (!BaseFeatureType.ACCOUNT_SETTINGS.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        if (!BaseFeatureType.ACCOUNT_SETTINGS.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Gets the status of push notifications and reports it to the given listener.
     * @param pushNotificationsListener A listener that receives the push notifications status.
     */
    public static void getPushNotificationsStatus(@NonNull final WPAPIPushNotificationsListener pushNotificationsListener) {
        // Reported through the status callback rather than by an exception, so a caller that only
        // waits on the listener still gets exactly one answer when the feature is unavailable.
        if (!AccountSettingsManager.isPushNotificationsAvailable()) {
            pushNotificationsListener.onPushNotificationsStatusReturned(WPPushNotificationsStatus.NOT_SUPPORTED);
            return;
        }

        // The answer arrives asynchronously through the load listener, so the caller's listener
        // fires after this method has returned.
        AccountSettingsManager.getDeviceList(new AccountSettingsManager.DeviceListCallback() {
            @Override
            public void onDeviceListLoaded(ObjectContainer deviceList) {
                    if (AccountSettingsActivity.isPushNotificationsOn(deviceList.getObjectList())) {
                        pushNotificationsListener.onPushNotificationsStatusReturned(WPPushNotificationsStatus.ON);
                    } else {
                        pushNotificationsListener.onPushNotificationsStatusReturned(WPPushNotificationsStatus.OFF);
                    }
                }

            @Override
            public void onError(ServiceResponse error) {
                    // A failed device load is reported as OFF, not as an error, so callers cannot
                    // tell "off" from "could not be read" through this callback.
                    pushNotificationsListener.onPushNotificationsStatusReturned(WPPushNotificationsStatus.OFF);
                }
        });
    }

    /**
     * Creates an intent that will launch the account settings activity.
     * @return The intent to launch the account settings activity, or null if the user is not allowed access to account settings or is not logged in.
     */
    @Deprecated
    public static Intent makeAccountSettingsIntent(@NonNull Context context) {
        if (accessResultForAccountSettings() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return AccountSettingsActivity.makeIntent(context);
    }

    /**
     * Call to set the status of push notifications.
     * @param context The calling context, such as an Activity.
     * @param pushNotificationsListener A listener to determine when setting the push notifications status is complete.
     * @param turnOn The intended status of push notifications, true to turn on and false to turn off.
     */
    public static void setPushNotificationsStatus(final Context context, @NonNull final WPAPIPushNotificationsListener pushNotificationsListener, boolean turnOn) {
        // Unsupported devices get NOT_SUPPORTED and return before the current device is read or
        // changed, so no local state is touched.
        if (!AccountSettingsManager.isPushNotificationsAvailable()) {
            pushNotificationsListener.onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult.NOT_SUPPORTED);
            return;
        }

        final Device device;
        device = ThisDevice.getCurrentDevice();

        // The previous status is kept so every failure path below can put the device back the way
        // it was before the attempt.
        Device.PnStatus oldPnStatus = device.getPnStatus();

        if (turnOn) {
            // The ON status and the saved last status are written before registration has
            // finished, so these values reflect the request rather than a confirmed result until
            // the broadcast arrives.
            device.setPnStatus(Device.PnStatus.ON);
            Device.saveLastPnStatus(device.getPnStatus());
            Device.setPushNotificationsTurnedOff(false);

            // try to turn on
            AccountSettingsManager.registerForPushNotifications(context, false, new AccountSettingsManager.SimpleCallback() {

                @Override
                public void onComplete() {
                    // When Play Services is missing only the device status is rolled back; the
                    // saved last status and the turned-off flag set above keep their new values.
                    device.setPnStatus(oldPnStatus);
                    pushNotificationsListener.onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult.FAILED_TO_TURN_ON);
                }
            });

            // Set the listener for successful registration
            IntentFilter intentFilter = new IntentFilter();
            // This action string and the result extra read below must match what the registration
            // code broadcasts, or this receiver never fires.
            intentFilter.addAction("WPRegistrationComplete");
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            // A new receiver is registered on each call, so two quick calls to turn on both
            // receive the same completion broadcast and both report a result.
            broadcastManager.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // A null intent is ignored and the receiver stays registered, waiting for a
                    // later broadcast.
                    if (intent != null) {
                        // A missing extra defaults to false, so a broadcast without a result
                        // counts as a failed registration.
                        boolean registrationSuccessful = intent.getBooleanExtra("WPRegistrationCompleteResult", false);
                        if (registrationSuccessful) {
                            pushNotificationsListener.onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult.TURNED_ON);
                        } else {
                            device.setPnStatus(oldPnStatus);
                            pushNotificationsListener.onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult.FAILED_TO_TURN_ON);
                        }
                        // The receiver removes itself after the first broadcast it handles, so
                        // each call reports at most one registration result.
                        broadcastManager.unregisterReceiver(this);
                    }
                }
            }, intentFilter);

        } else {
            // turn off
            device.setPnStatus(Device.PnStatus.OFF);
            // The turned-off flag is set only after the server confirms the save; on either
            // failure path only the in-memory status is reverted.
            AccountSettingsManager.saveDevice(device, false, new AccountSettingsManager.SaveDeviceCallback() {
                @Override
                public void onSaveSucceeded() {
                    Device.setPushNotificationsTurnedOff(true);
                    pushNotificationsListener.onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult.TURNED_OFF);
                }

                @Override
                public void onError(ServiceResponse error) {
                    // Server errors and save failures report the same FAILED_TO_TURN_OFF result,
                    // so callers cannot tell them apart.
                    device.setPnStatus(oldPnStatus);
                    pushNotificationsListener.onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult.FAILED_TO_TURN_OFF);
                }

                @Override
                public void onSaveFailed() {
                    device.setPnStatus(oldPnStatus);
                    pushNotificationsListener.onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult.FAILED_TO_TURN_OFF);
                }
            });
        }
    }
}
