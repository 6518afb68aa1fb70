/*
 * Receives Android system broadcasts and, when one means appointment arrival alarms may be lost or
 * can be set again, has AppointmentArrivalMonitoringManager reschedule monitoring. The triggers
 * are device boot, either standard or quick boot, a replacement of this app's own package, and, on
 * API level S and above, an exact-alarm permission change after which alarms can be scheduled.
 */
package epic.mychart.android.library.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.utilities.LocationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates a listener for Android device system events.
 */
public class DeviceEventHandler extends BroadcastReceiver {

    /**
     * The list's contains matches action strings case-sensitively, unlike the case-insensitive
     * package-replaced and exact-alarm checks.
     */
    private static final List bootActions = new ArrayList<String>(Arrays.asList(Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON"));

    @Override
    public void onReceive(Context context, Intent intent){
        // A null context or intent is ignored without rescheduling.
        if (context != null && intent != null) {
            String action = intent.getAction();
            // The generic package-replaced action counts only when the intent data's
            // scheme-specific part equals this app's package name, so updates of other apps are
            // ignored.
            if (!StringUtils.isNullOrWhiteSpace(action) && (bootActions.contains(action) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action) || ("android.intent.action.PACKAGE_REPLACED".equalsIgnoreCase(action) && intent.getData() != null && context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && StringUtils.isEqualIgnoreCase("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED", action) && LocationUtil.canScheduleAlarms(context)))) {
                // If the app has been updated, the device has restarted, or exact alarms may be scheduled again,
                // set all appointment alarms again.
                AppointmentArrivalMonitoringManager.rescheduleMonitoring(context);
            }
        }
    }

}
