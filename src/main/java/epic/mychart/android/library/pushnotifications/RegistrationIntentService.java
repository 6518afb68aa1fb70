package epic.mychart.android.library.pushnotifications;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationManagerCompat;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.AlertListHelper;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.utilities.FirebaseInitializer;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.ThisDevice;

/**
 * Register local device with Firebase and then on the server
 */
public class RegistrationIntentService extends JobIntentService {
    // unique identifier for this job
    public static final int JOB_ID = 1293831120;

    /**
     * Queues the job to be run.
     * @param context The application context
     * @param work The job
     */
    public static void enqueue(Context context, Intent work) {
        // All enqueues share JOB_ID, so every registration request goes to this service's one work
        // queue.
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(Intent intent) {
        //We may want to skip if the sender id is empty, so we'll grab the current device info here.
        Device dev = ThisDevice.getCurrentDevice();

        // Without a sender id there is nothing to register. No result is broadcast either, so
        // listeners get no reply on this path.
        if (TextUtil.isEmpty(dev.getSenderId())) {
            //No sender id, so don't proceed with trying to register.
            return;
        }

        if (MyChartManager.isSelfSubmittedApp()) {
            boolean hasPnToken = ThisDevice.hasSentPnTokenToServer();

            if (hasPnToken) {
                //We call this to try to resend any pn token data that might need to be sent if it had failed earlier.
                ThisDevice.setPnStatus(ThisDevice.getPnStatus());
            } else {
                //If this device doesn't have a pn token registered, we attempt to do so after checking to see if we
                //should notify the user that they have push notifications off.
                //This call is just to upload any data to interconnect if we weren't able to before.
                ThisDevice.setPnStatus(ThisDevice.getPnStatus());

                // If the user has notifications disabled, we don't care what Google tells us. Just tell them notifications were not set up.
                if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    broadcastRegistrationResult(false);
                    return;
                }

                // We didn't have a push status for some reason, but notifications are enabled, so we should set the status.
                if (dev.getPnStatus() == Device.PnStatus.UNKNOWN) {
                    ThisDevice.setPnStatus(Device.PnStatus.ON);
                }
            }
        } else {
            //Otherwise, we'll make sure that our push notification status is set to 'on'.
            ThisDevice.setPnStatus(Device.PnStatus.ON);
        }

        //Clear out any previously saved token before registering again.
        dev.setPnToken("");

        //It's possible that we received the new token in the intent (from CustomFcmListenerService)
        if (intent.hasExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN)) {
            String token = intent.getStringExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN);
            if (!TextUtil.isEmpty(token)) {
                // Register with the new token.
                registerWithToken(token);
                return;
            }
        }

        // Used when no usable token was passed in. The result arrives through the task listener on
        // the Play services callback thread.
        requestFirebaseToken();
    }

    private void requestFirebaseToken() {
        FirebaseApp app = FirebaseInitializer.getOrInitFirebaseApp(this);
        if (app == null) {
            finishRegistration(false);
            return;
        }

        FirebaseMessaging messaging = app.get(FirebaseMessaging.class);
        if (messaging == null) {
            finishRegistration(false);
            return;
        }

        messaging.getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful() || TextUtil.isEmpty(task.getResult())) {
                finishRegistration(false);
            } else {
                registerWithToken(task.getResult());
            }
        });
    }

    private void registerWithToken(String token) {
        final Device dev = ThisDevice.getCurrentDevice();
        //Save the push notification token for this device.
        dev.setPnToken(token);

        // Reset with each new token, since the detailed status of the old token no longer applies.
        dev.setDetailedPnStatus(Device.DetailedPnStatus.UNKNOWN);

        AccountSettingsManager.saveDevice(ThisDevice.getCurrentDevice(), false, new AccountSettingsManager.SaveDeviceCallback() {
            @Override
            public void onSaveFailed() {
                finishRegistration(false);
            }

            @Override
            public void onError(ServiceResponse errorResponse) {
                finishRegistration(false);
            }

            @Override
            public void onSaveSucceeded() {
                finishRegistration(true);
            }
        });
    }

    private void finishRegistration(boolean success) {
        // Registration alerts are removed only on the first success. The empty alert pushes that
        // removal to the observers.
        if (success && !ThisDevice.hasSentPnTokenToServer()) {
            //Clear out the push notification registration alerts the first time the token is sent.
            AlertManager.getInstance().removeAlertsOfType(getApplicationContext(), (WpPatient) ProxyUser.getCurrentUserOrDefault().getPatient(), AlertType.PUSH_NOTIFICATION_REGISTRATION);

            //Update observers with an empty alert so that the registration alert goes away.
            AlertManager.getInstance().onAlertReceived(getApplicationContext(), AlertListHelper.createEmptyAlert());
        }

        // Marked only when success is true. Later runs then take the resend branch, so the
        // first-registration alert cleanup happens at most once.
        if (success) {
            ThisDevice.markPnTokenSentToServer();
        }

        broadcastRegistrationResult(success);
    }

    private void broadcastRegistrationResult(boolean result) {
        Intent pnIntent = new Intent("epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE");
        pnIntent.putExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT", result);
        BroadcastManager.sendLocalBroadcast(this, pnIntent);
    }

}
