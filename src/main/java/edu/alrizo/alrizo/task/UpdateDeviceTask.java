/*
 * Reports this device to the server. doInBackground first makes sure a Firebase push token is
 * stored, fetching one asynchronously when none is saved and Play services are available.
 * sendUpdateRequest then builds a Device from build properties and preferences and posts it with
 * the session id. On success the device id the server returns is saved, so later updates send it
 * back.
 */
package edu.alrizo.alrizo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.library.utility.Log;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.model.ApplicationInfo;
import edu.alrizo.alrizo.model.Device;
import edu.alrizo.alrizo.model.request.UpdateDeviceRequest;
import edu.alrizo.alrizo.model.response.UpdateDeviceResponse;
import edu.alrizo.alrizo.utility.GooglePlayServices;
import edu.alrizo.alrizo.utility.UserPreferences;

import java.lang.ref.WeakReference;

public class UpdateDeviceTask extends AsyncTask<Context, Void, Void> implements WebServiceRequestListener<UpdateDeviceResponse> {

    public final WeakReference<Context> contextRef;
    public final UserPreferences preferences;
    public final GooglePlayServices playServices;
    public final String userName;
    public final String sessionId;
    public final String accessToken;

    public UpdateDeviceTask(Context context, String userName, String tokenKey, String sessionId) {
        this.contextRef = new WeakReference<>(context);
        this.preferences = new UserPreferences(context);
        this.playServices = new GooglePlayServices(context);
        // A null user name becomes an empty string.
        this.userName = userName != null ? userName : "";
        // The tokenKey argument is kept as accessToken and passed to DataHelper as the request
        // token.
        this.accessToken = tokenKey;
        this.sessionId = sessionId;
    }

    @Override
    public Void doInBackground(Context... params) {
        String registrationId = preferences.getPrefRegistrationId();
        // With no stored token and Play services available, the update is left to onTokenRetrieved
        // and this method returns; without Play services it goes out now with no token.
        if (registrationId == null || registrationId.isEmpty()) {
            if (playServices.isAvailable()) {
                // The listener runs later on the main thread, after doInBackground has returned.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onTokenRetrieved);
                return null;
            }
        }

        sendUpdateRequest();
        return null;
    }

    public final void onTokenRetrieved(Task<String> task) {
        // A failed fetch is logged but the update is still sent, carrying whatever token is
        // stored.
        if (!task.isSuccessful()) {
            Log.d(UpdateDeviceTask.class.getSimpleName(), "Push notification token retrieval failed : " + task.getException());
        } else {
            preferences.setPrefRegistrationId(task.getResult());
        }

        sendUpdateRequest();
    }

    public final void sendUpdateRequest() {
        UpdateDeviceRequest request = new UpdateDeviceRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.UPDATE_DEVICE), sessionId);
        Device device = new Device();
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.setId("MyAlriZo");
        applicationInfo.setUserName(userName);
        applicationInfo.setVersion("14.0");
        // A fresh preferences object on the application context, shadowing the field.
        UserPreferences preferences = new UserPreferences(contextRef.get().getApplicationContext());

        device.setApplication(applicationInfo);
        // The stored device id ties this update to the record saved by onRequestSuccess.
        device.setId(preferences.getPrefDeviceId());
        String manufacturer = Build.MANUFACTURER;
        device.setManufacturer(manufacturer);
        device.setMarketingId(preferences.getPrefGeneratedUuid());
        String model = Build.MODEL;

        // Case-sensitive prefix check: manufacturer "ABC" with model "Phone 5" gives "ABC Phone
        // 5", while model "ABC Phone 5" is kept as is.
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }
        device.setModel(model);
        device.setOperatingSystem("Android");
        device.setVersion(Build.VERSION.RELEASE);
        // Either the token saved by onTokenRetrieved or one stored earlier; empty or null when
        // none was obtained.
        device.setToken(preferences.getPrefRegistrationId());
        request.setDevice(device);

        DataHelper<UpdateDeviceRequest, UpdateDeviceResponse> helper = new DataHelper<>(contextRef.get(), UpdateDeviceResponse.class, request,
                this, accessToken);
        helper.attemptRequest();
    }

    @Override
    public void onRequestStarted() {

    }

    @Override
    public void onRequestSuccess(UpdateDeviceResponse response) {
        UserPreferences preferences = new UserPreferences(contextRef.get().getApplicationContext());
        // Storing the returned id makes the next update refer to the same device record.
        preferences.setPrefDeviceId(response.getDevice().getId());
    }

    @Override
    public void onRequestFailure(UpdateDeviceResponse response) {

    }

    @Override
    public void onRequestEnded() {

    }

    @Override
    public void onRequestCancelled() {

    }
}
