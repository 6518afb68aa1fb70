/*
 * Boot-time receiver. When a broadcast arrives whose action is one of the entries in
 * restartActions, it asks AppointmentArrivalMonitoringManager to reschedule monitoring using the
 * receiving context. Any other action, or a null intent, is ignored.
 */
package epic.mychart.android.library.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles when the device is restarted
 */
public class RestartDeviceHandler extends BroadcastReceiver {
    public static final List<String> restartActions = new ArrayList<>(Arrays.asList(
            "android.intent.action.BOOT_COMPLETED", "android.intent.action.QUICKBOOT_POWERON"));

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches neither entry, so contains returns false and nothing runs.
        if (intent != null && restartActions.contains(intent.getAction())) {
            new AppointmentArrivalMonitoringManager();
            // Re-register appointment arrival monitoring after the device restarts.
            AppointmentArrivalMonitoringManager.rescheduleMonitoring(context);
        }
    }
}
