/*
 * Asks the web service whether this app build must be updated, then reacts to the answer. The
 * constructor captures the device id and access token up front. doInBackground builds a request
 * describing the app and the device and hands it to DataHelper, with this task as the listener.
 * Only onRequestSuccess acts: it either broadcasts the update details locally or records the time
 * of a check that found no update. Failure, cancellation and start/end callbacks are ignored.
 */
package edu.alrizo.alrizo.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.data.model.SavedTokens;
import edu.alrizo.alrizo.model.ApplicationInfo;
import edu.alrizo.alrizo.model.Device;
import edu.alrizo.alrizo.model.request.CheckForUpdateRequest;
import edu.alrizo.alrizo.model.response.CheckForUpdateResponse;
import edu.alrizo.alrizo.utility.SecureStorage;
import edu.alrizo.alrizo.utility.UserPreferences;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class CheckForUpdateTask extends AsyncTask<Context, Void, Void> implements WebServiceRequestListener<CheckForUpdateResponse>
{
    public final WeakReference<Context> contextRef;
    public final String userName;
    public final String accessToken;
    public final String deviceId;

    public CheckForUpdateTask(Context context, String userName)
    {
        contextRef = new WeakReference<>(context);
        // A null user name becomes an empty string, so the request always carries a value.
        this.userName = (userName != null) ? userName : "";

        deviceId = new UserPreferences(context.getApplicationContext()).getPrefDeviceId();
        SavedTokens savedTokens = SecureStorage.Companion.getSavedTokens(context);
        // Without saved tokens the access token is the empty string rather than null.
        accessToken = (savedTokens != null) ? savedTokens.getAccessToken() : "";
    }

    @Override
    public Void doInBackground(Context... bundles)
    {
        String uri = Urls.McAppUrl.Companion.get(Urls.McAppUrl.CHECK_FOR_UPDATE);

        CheckForUpdateRequest request = new CheckForUpdateRequest(uri);

        // 'Application' fields

        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.setId("MyAlriZo");
        appInfo.setUserName(userName);
        appInfo.setVersion("14.0");

        Context context = contextRef.get();

        // 'Device' fields

        UserPreferences userPrefs = new UserPreferences(context);

        Device device = new Device();
        device.setApplication(appInfo);

        // This local shadows the field. The device body gets the id read now, while DataHelper
        // below receives the id read in the constructor.
        String deviceId = userPrefs.getPrefDeviceId();

        device.setId(deviceId);
        device.setManufacturer(Build.MANUFACTURER);
        device.setMarketingId(userPrefs.getPrefGeneratedUuid());

        // Avoids doubling the manufacturer. With manufacturer "Google" and model "Pixel 7" the
        // model sent is "Google Pixel 7"; a model that already starts with "Google" is sent
        // unchanged. The comparison is case sensitive.
        String model = (Build.MODEL.startsWith(Build.MANUFACTURER)) ?
                Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;

        device.setModel(model);
        device.setOperatingSystem("Android");
        device.setVersion(Build.VERSION.RELEASE);
        device.setToken(userPrefs.getPrefRegistrationId());

        // Set the Device
        request.setDevice(device);

        new DataHelper<>(contextRef.get(),
                CheckForUpdateResponse.class,
                request,
                this,
                accessToken,
                this.deviceId,
                new Integer[]{5000}).attemptRequest();

        return null;
    }

    @Override
    public void onRequestStarted()
    {
        // no-op
    }

    @Override
    public void onRequestSuccess(CheckForUpdateResponse response)
    {
        // The check date is written only on the no-update branch. A required update is reported
        // solely through the local broadcast, which only receivers registered with
        // LocalBroadcastManager in this process will see.
        if(response.getCheckForUpdateInfo().isUpdateRequired())
        {
            Intent intent = new Intent("UpdateRequired");
            intent.putExtra("UPDATE_INFO", response.getCheckForUpdateInfo());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        else
        {
            // Stored as the current epoch time in milliseconds, converted to a decimal string.
            String timeStamp = Long.toString(Calendar.getInstance().getTimeInMillis());
            new UserPreferences(getContext()).setPrefAppUpdatesCheckDate(timeStamp);
        }
    }

    @Override
    public void onRequestFailure(CheckForUpdateResponse response)
    {
        // no-op
    }

    @Override
    public void onRequestCancelled()
    {
        // no-op
    }

    @Override
    public void onRequestEnded()
    {
        // no-op
    }

    @Override
    public void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
    }

    private Context getContext(){return contextRef.get();}
}
