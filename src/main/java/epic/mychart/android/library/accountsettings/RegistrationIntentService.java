package epic.mychart.android.library.accountsettings;

import android.app.IntentService;
import android.content.Intent;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.utilities.AppPreferences;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.utilities.UserPreferences;
import epic.mychart.android.library.prelogin.PreLoginCleanup;

import com.google.android.gms.iid.InstanceID;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * An IntentService subclass that handles asynchronous requests for push notifications
 */
public class RegistrationIntentService extends IntentService
{
    /**
     * Calls IntentService's parent-class constructor and assigns it a name, "WPRegIntentService".
     */
    public RegistrationIntentService()
    {
        super("WPRegIntentService");
    }

    /**
     * Tell the registration service to begin instantiating a token for the device
     *
     * @param intent Intent that started the RegistrationIntentService
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // The sender ID comes from saved user preferences; with none set, registration is skipped
        // entirely.
        String senderId = UserPreferences.getInstance().getSenderId();

        // Without a sender ID there is nothing to register with.
        if(StringUtils.isNullOrWhiteSpace(senderId))
        {
            return;
        }

        // The preference is first synced from Device, so the check below reflects the device's
        // current state.
        UserPreferences.getInstance().setRegistrationState(Device.getRegistrationState());
        Device.RegistrationState currentState = UserPreferences.getInstance().getRegistrationState();

        // If it's the first time we've tried to register (i.e., currentState is "Unknown")
        if (currentState == Device.RegistrationState.UNKNOWN)
        {
            // On the first attempt only, registration is switched ON in both stores and pre-login
            // cleanup runs.
            sendFirstTimeRegistryBroadcast();

            UserPreferences.getInstance().setRegistrationState(Device.RegistrationState.ON);
            Device.setRegistrationState(Device.RegistrationState.ON);
            PreLoginCleanup.perform();
        }

        // Clear the stored token until a new one has been obtained
        UserPreferences.getInstance().setRegistrationToken("");

        // Any failure while fetching the token is recorded as not sent, so the completion
        // broadcast fires on every path after this point.
        try
        {
            InstanceID instanceID = InstanceID.getInstance(this);

            // Retrieves a token for the sender ID (null means that this failed)
            String token = instanceID.getToken(senderId, "GCM", null);

            if (token != null)
            {
                sendTokenToServer(token);
            }
            else
            {
                markTokenSentToServer(false);
            }
        }
        catch (Exception e)
        {
            markTokenSentToServer(false);
        }
    }

    /**
     * Sends a broadcast indicating that the WPRegistrationIntentService is complete
     */
    private void sendRegistrationCompleteBroadcast()
    {
        Intent registrationComplete = new Intent("WPRegistrationComplete");

        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends a broadcast when the device registers for the first time.
     */
    private void sendFirstTimeRegistryBroadcast()
    {
        Intent intent = new Intent(".device.WPRegistrationIntentService#firstTimeRegistration");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
    * Stores the token and registers the device with the server.
    * @param token The registration token obtained from the instance ID service
    */
    private void sendTokenToServer(String token)
    {
        UserPreferences.getInstance().setRegistrationToken(token);

        // Captured before the call so the callback knows whether this is a new registration or an
        // update.
        final boolean wasRegistered = Device.isRegistered();
        DeviceRegistrar.register(UserPreferences.getInstance(), wasRegistered, new DeviceRegistrar.Callback()
        {
            @Override
            public void onSuccess()
            {
                if (!wasRegistered)
                {
                    Device.setRegistered(true);
                }
                markTokenSentToServer(true);
            }

            @Override
            public void onFailure()
            {
                markTokenSentToServer(false);
            }

            @Override
            public void onError(ServiceResponse error)
            {
                markTokenSentToServer(false);
            }
        });
    }

    /**
     * Records whether the token reached the server and broadcasts that the registration is complete
     * @param sentToken A boolean representing whether or not the server has received a copy of the the registration token
     */
    private void markTokenSentToServer(boolean sentToken)
    {
        // The flag is written before the broadcast so receivers read the updated value.
        AppPreferences.putBoolean("WPSentTokenToServer", sentToken);
        sendRegistrationCompleteBroadcast();
    }
}
