/*
 * Runs as a started service that sends one streaming status update to the server for each start
 * command. The status value, identifiers and external flag arrive as intent extras.
 * TelemedicineUtil turns them into a request body, which is posted to
 * Telemedicine/SetStreamingStatus without showing a dialog.
 */
package epic.mychart.android.library.telemedicine;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;

public class StreamingStatusService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Values are read under fixed keys; a missing int or boolean extra reads as 0 or false,
        // and a missing string reads as null.
        Bundle extras = intent.getExtras();
        int status = extras.getInt("streamingstatusvalue");
        String dat = extras.getString("streamingstatusdat");
        String key = extras.getString("streamingstatusvideokey");
        boolean external = extras.getBoolean("streamingstatusisexternal");
        String orgId = extras.getString("streamingstatusorgid");

        // The server's reply is not used.
        CustomAsyncTask<String> task = new CustomAsyncTask<>(
        new AsyncCallback<String>() {
            @Override
            public void onFailure(ServiceResponse error) throws Throwable {}

            @Override
            public void onSuccess(String result) {}
        });

        task.setShowDialog(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);

        String paramString = TelemedicineUtil.buildStreamingStatusRequest(dat, key, Integer.toString(status), external, orgId);
        // Below Honeycomb the synchronous post is used; on newer versions postData is used
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.postSynchronously("Telemedicine/SetStreamingStatus", paramString, AppConfig.getRequestConfig());
        } else {
            task.postData("Telemedicine/SetStreamingStatus", paramString, AppConfig.getRequestConfig());
        }

        // Asks Android to restart the service and redeliver this same intent if its process is
        // killed, so the update would be sent again.
        return Service.START_REDELIVER_INTENT;
    }
}
