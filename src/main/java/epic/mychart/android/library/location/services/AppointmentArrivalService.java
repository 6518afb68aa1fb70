/*
 * Runs as a foreground location service that watches one appointment at a time for the patient's
 * arrival, using a Play services geofence around its coordinates, Bluetooth beacon monitoring, or
 * both. onStartCommand decodes the appointment from an intent extra and shows the foreground
 * notification. If the user is already inside the fence during the arrival window, it fires
 * arrival at once; otherwise it registers the fence and beacon and schedules a Timer that stops
 * the service when the window ends. A local receiver forwards geofence broadcasts to the arrival
 * handler and tears down monitoring on stop broadcasts. The stopRequested flag and
 * lastScheduledTime, shared by these paths, decide whether stopping posts a final notification or
 * stops at once.
 */
package epic.mychart.android.library.location.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.bluetooth.BluetoothBeacon;
import com.brivitra.patientengagement.bluetooth.BluetoothBeaconManager;
import com.brivitra.patientengagement.bluetooth.IBluetoothBeaconMonitorListener;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.UserLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppointmentArrivalService extends Service implements IBluetoothBeaconMonitorListener {

    private static final String TAG = AppointmentArrivalService.class.getName();

    /**
     * Every startForeground call in this class passes this same id, so each call replaces the one
     * notification instead of adding another.
     */
    private static final int ARRIVAL_FOREGROUND_NOTIFICATION_ID = 18420;

    /**
     * Org id of the last appointment accepted by onStartCommand; handleEmptyStart builds its
     * notification from it, so it is still the empty string if no appointment has been accepted
     * yet.
     */
    private String appointmentId = "";

    private Notification notification; //Should always be the same default notification so only create once
    private LocationRequest locationRequest;
    private FusedLocationProviderClient locationClient;
    /**
     * The callback does nothing beyond the superclass call; this same instance must be passed to
     * removeLocationUpdates in onDestroy and the timer task for the requests to be cancelled.
     */
    private LocationCallback locationCallback;

    /**
     * The timer and its task are replaced together when a later window end is scheduled, and both
     * are cancelled in onDestroy so the Timer thread ends.
     */
    private TimerTask pendingTask;
    private Timer timer;
    /**
     * Window end, in epoch millis, that the current timer was scheduled for; 0 means nothing is
     * scheduled, which handleEmptyStart relies on to stop right away.
     */
    private long lastScheduledTime;

    /**
     * Created lazily by addGeofence or removeGeofence and cleared in onDestroy.
     */
    private GeofencingClient geofencingClient;

    private MonitoredForArrivalAppointment activeAppointment;
    /**
     * Read on the Timer thread as well as the main thread, hence atomic. onStartCommand clears it
     * on entry and sets it once the foreground notification is up; while true, the stop paths stop
     * without posting a new notification.
     */
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);

    public AppointmentArrivalService() {
    }

    /**
     * Maps a Play services geofence status code to a localized message for the log; any code other
     * than the three listed gets the generic message.
     */
    private static String getGeofenceErrorMessage(@NonNull Context context, int errorCode) {
        Resources res = context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return res.getString(R.string.wp_geofence_not_available_error);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return res.getString(R.string.wp_geofence_too_many_fence_error);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return res.getString(R.string.wp_geofence_too_many_pendingintent_error);
            default:
                return res.getString(R.string.wp_geofence_generic_error);
        }
    }

    public void setStopRequested(boolean stopRequested) {
        this.stopRequested.set(stopRequested);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused.
        return null;
    }

    /**
     * Called by the beacon manager when a monitored beacon is seen. toBeacon stores the
     * appointment's encrypted JSON as the beacon's unique id, so it is decoded back into an
     * appointment and passed to the arrival handler; a beacon with an empty id is ignored.
     */
    @Override
    public void didEnterBLEBeaconRegion(BluetoothBeacon bluetoothBeacon) {
        String encryptedAppointmentJSON = bluetoothBeacon.getUniqueId();
        if (TextUtil.isEmpty(encryptedAppointmentJSON)) return;

        MonitoredForArrivalAppointment appointment = new MonitoredForArrivalAppointment(encryptedAppointmentJSON);
        AppointmentLocationManager.getArrivalHandler().onArrival(this, appointment);
    }

    /**
     * Sets up the location client, callback and request before any start command and registers the
     * receiver for stop and geofence broadcasts; onDestroy undoes each of these.
     */
    @Override
    public void onCreate() {
        //Initialize components
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
            }
        };
        createLocationRequest();
        BroadcastManager.registerLocalReceiver(this, actionReceiver, buildIntentFilter());
    }

    @Override
    public void onRebind(Intent intent) {
        //Not used
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is never called.
        return false;
    }

    /**
     * Undoes what onCreate and onStartCommand set up: the receiver, the pending timer and its
     * thread, location updates and the beacon listeners, then drops the cached notification and
     * clients.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //Unregister components
        BroadcastManager.unregisterReceiver(this, actionReceiver);
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        locationClient.removeLocationUpdates(locationCallback);
        BluetoothBeaconManager.removeAllListeners();
        notification = null;
        activeAppointment = null;
        geofencingClient = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setStopRequested(false);

        // A sticky service restarted by the system receives a null intent; with no appointment to
        // watch, it is handled as an empty start.
        if (intent == null) return handleEmptyStart();

        MonitoredForArrivalAppointment appointment = null;
        // Same extra key used by handleStopMonitoring and by the geofence PendingIntent.
        String encryptedAppointmentJSON = intent.getStringExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT");

        if (!TextUtil.isEmpty(encryptedAppointmentJSON)) {
            appointment = new MonitoredForArrivalAppointment(encryptedAppointmentJSON);
        }

        if (appointment == null)
            return handleEmptyStart();

        //Show foreground notification
        if (notification == null) {
            // The notification is built once per service instance, so the beacon variant is chosen
            // from the first appointment and later starts reuse it.
            boolean bluetooth = LocationUtil.hasMonitoredAddress(appointment);
            notification = NotificationUtil.buildArrivalNotification(this, bluetooth, appointment.getOrgId());
        }
        // Posted before the checks below, so even a start that immediately stops passes through
        // the foreground state.
        startForegroundCompat(ARRIVAL_FOREGROUND_NOTIFICATION_ID, notification);
        // From here on, handleEmptyStart and the timer task stop without posting another
        // notification.
        setStopRequested(true);
        appointmentId = appointment.getOrgId();

        //Setup GPS geofence
        boolean geofenceReady = LocationUtil.hasValidCoordinates(appointment);
        // A geofence needs valid coordinates and a beacon needs a monitored address; either one
        // alone is enough to keep running.
        boolean bluetoothReady = LocationUtil.hasMonitoredAddress(appointment);

        //Nothing to do so stop the service
        if (!geofenceReady && !bluetoothReady)
            return handleEmptyStart();

        if (geofenceReady) {
            //Already in range and within the arrival window, so trigger arrival
            Location userLocation = UserLocationManager.getInstance(this).getLocation();
            // Uses the last location held by UserLocationManager. Arrival then fires right away,
            // and the empty-start path stops the service only if no earlier timer is pending.
            if (appointment.isWithinGeofence(userLocation) && appointment.isInArrivalWindow()) {
                AppointmentLocationManager.getArrivalHandler().onArrival(this, appointment);
                //Finish handling the arrival
                return handleEmptyStart();
            }

            //Not in range, so add a geofence around the appointment location
            addGeofence(appointment);
        }

        //Schedule the stop of the service at the end of the arrival window
        long expectedExpireTime = appointment.getArrivalWindowEndMillis();
        // Example: the first start has lastScheduledTime 0, so a window end of 7,000 schedules a
        // timer; a later appointment ending at 5,000 leaves that timer and lastScheduledTime at
        // 7,000.
        if (expectedExpireTime > lastScheduledTime) {
            if (pendingTask != null) {
                pendingTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
            // Each reschedule creates a new Timer thread, and the previous Timer is cancelled so
            // its thread ends.
            timer = new Timer();

            pendingTask = createArrivalTimerTask(appointment.getOrgId());
            // Timer runs the task at the given Date, or immediately if that time has already
            // passed.
            timer.schedule(pendingTask, new Date(expectedExpireTime));

            lastScheduledTime = expectedExpireTime;
        }

        if (bluetoothReady) {
            //Start monitoring devices
            registerBeaconListener();

            // monitoring triggers didEnterBLEBeaconRegion
            activeAppointment = appointment;
            // toBeacon throws NumberFormatException here if the major or minor text is not
            // numeric.
            BluetoothBeacon beacon = toBeacon(appointment);
            try {
                BluetoothBeaconManager.startMonitoring(this, beacon);
            }catch (Exception e) {
            }
            activeAppointment = null;
        }

        //We are waiting on geofence or appointment end
        return START_STICKY;
    }

    /**
     * Runs on the Timer thread at the window end. With stopRequested set it stops the service and
     * removes location updates; otherwise it first re-posts the non-beacon notification under the
     * same id, then stops. orgId is captured when the task is created.
     */
    @NonNull
    private TimerTask createArrivalTimerTask(final String orgId) {
        return new TimerTask() {
            @Override
            public void run() {
                if (stopRequested.get()) {
                    AppointmentArrivalService.this.stopSelf();
                    locationClient.removeLocationUpdates(locationCallback);
                    return;
                }
                startForegroundCompat(ARRIVAL_FOREGROUND_NOTIFICATION_ID, NotificationUtil.buildArrivalNotification(AppointmentArrivalService.this, false, orgId));
                AppointmentArrivalService.this.stopSelf();
            }
        };
    }

    /**
     * Handles the stop-monitoring broadcast by rebuilding the appointment from the same encrypted
     * extra used by start commands; a missing or empty extra is ignored.
     */
    private void handleStopMonitoring(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String encryptedAppointmentJSON = intent.getStringExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT");
        if (TextUtil.isEmpty(encryptedAppointmentJSON))
            return;

        stopMonitoringAppointment(new MonitoredForArrivalAppointment(encryptedAppointmentJSON));
    }

    private void stopMonitoringAppointment(MonitoredForArrivalAppointment appointment) {
        // An appointment that has both a beacon and coordinates stops the beacon and also has its
        // geofence removed.
        if (LocationUtil.hasMonitoredAddress(appointment)) {
            BluetoothBeacon beacon = toBeacon(appointment);
            try {
                BluetoothBeaconManager.stopMonitoring(this, beacon);
            }catch (Exception e) {
            }
        }
        if (LocationUtil.hasValidCoordinates(appointment)) {
            //Remove geofence
            removeGeofence(appointment);
        }

        //Event handling cleanup
        if (appointment.getArrivalWindowEndMillis() == lastScheduledTime && stopRequested.get()) {
            // Only the appointment whose window end the current timer was scheduled for removes
            // the notification. With the timer at 7,000, stopping an appointment ending at 5,000
            // keeps it, and the timer still stops the service later.
            stopForeground(true);
        }
    }

    /**
     * When a timer is already pending (lastScheduledTime non-zero), nothing is stopped here and
     * the timer ends the service later. START_NOT_STICKY is returned in every case, so this start
     * is not re-delivered after the process is killed.
     */
    private int handleEmptyStart() {
        //Nothing has been scheduled, so stop right now
        if (lastScheduledTime == 0) {
            if (stopRequested.get()) {
                this.stopSelf();
            } else try {
                //A foreground notification is shown before stopping the service
                Notification expiredLocationNoti = NotificationUtil.buildArrivalNotification(this, false, this.appointmentId);
                startForegroundCompat(ARRIVAL_FOREGROUND_NOTIFICATION_ID, expiredLocationNoti);
                this.stopSelf();
            }catch (Exception e) {
                Log.e(TAG, "Unable to show arrival notification", e);
                this.stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Removes the fence registered under the appointment's encrypted org id; without location
     * permission nothing is removed.
     */
    private void removeGeofence(MonitoredForArrivalAppointment appointment) {
        if (geofencingClient == null) {
            geofencingClient = LocationServices.getGeofencingClient(this);
        }

        if (!PermissionUtil.checkPermission(this, PermissionGroup.LOCATION)) {
            return;
        }

        List<String> geofenceIds = new ArrayList<>();
        geofenceIds.add(appointment.getEncryptedOrgId());
        geofencingClient.removeGeofences(geofenceIds);
    }

    /**
     * Packs the appointment into a beacon whose unique id is the encrypted JSON. An empty major or
     * minor becomes null, and non-numeric text throws NumberFormatException from parseInt.
     */
    private BluetoothBeacon toBeacon(MonitoredForArrivalAppointment appointment) {
        String uuid = appointment.getIBeaconUuid();
        String majorStr = appointment.getIBeaconMajor();
        String minorStr = appointment.getIBeaconMinor();
        String encryptedJSON = appointment.getEncryptedJson();

        Integer major = null;
        Integer minor = null;

        if (!TextUtil.isEmpty(majorStr)) {
            major = Integer.parseInt(appointment.getIBeaconMajor());

        }
        if (!TextUtil.isEmpty(minorStr)) {
            minor = Integer.parseInt(appointment.getIBeaconMinor());
        }
        return new BluetoothBeacon(encryptedJSON, uuid, major, minor);
    }

    /**
     * Does nothing when LocationUtil.isArrivalReady is false. Along with ENTER, the DWELL initial
     * trigger is requested; events arrive as the broadcast built in createGeofencePendingIntent
     * and reach handleGeofenceEvent.
     */
    private void addGeofence(MonitoredForArrivalAppointment appointment) {
        if (geofencingClient == null) {
            geofencingClient = LocationServices.getGeofencingClient(this);
        }

        if (!LocationUtil.isArrivalReady(this)) {
            return;
        }

        GeofencingRequest.Builder geofencingRequestBuilder = new GeofencingRequest.Builder();
        // The GEOFENCE_TRANSITION_ENTER transition triggers when the device enters the area associated with the geofence

        // The INITIAL_TRIGGER_ENTER flag indicates that geo-fencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geo-fence is created and the device
        // is already inside the geo-fence.
        geofencingRequestBuilder.addGeofence(appointment.buildGeofence());
        geofencingRequestBuilder.setInitialTrigger(
                GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_DWELL);

        geofencingClient.addGeofences(geofencingRequestBuilder.build(), createGeofencePendingIntent(appointment));

        //Request location updates as well
        try {
            // Called from onStartCommand on the main thread, so callbacks use the main looper; a
            // SecurityException from missing permission is swallowed, leaving only the geofence.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        } catch (SecurityException exception) {
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means all appointments share one PendingIntent whose
     * extra is replaced by the latest call. From Android 12 it must be mutable so Play services
     * can add the geofence event data.
     */
    private PendingIntent createGeofencePendingIntent(MonitoredForArrivalAppointment appointment) {
        Intent intent = new Intent("epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_GEOFENCE_TRIGGERED");
        intent.setPackage(getPackageName());
        intent.putExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT", appointment.getEncryptedJson());
        return PendingIntent.getBroadcast(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Must list every action the receiver's switch handles, or those broadcasts never reach it.
     */
    private IntentFilter buildIntentFilter() {
        ArrayList<String> broadcastStops = new ArrayList<>();
        broadcastStops.add("epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_STOP_MONITORING_APPOINTMENT");
        broadcastStops.add("epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_GEOFENCE_TRIGGERED");
        return BroadcastGlobalsKt.intentFilterOf(broadcastStops);
    }

    /**
     * Error events are logged and dropped, and transitions other than enter or dwell are ignored.
     * Only the first triggering fence is used: its request id is looked up through
     * AppointmentArrivalMonitoringManager, and the result goes to the arrival handler.
     */
    private void handleGeofenceEvent(Context context, Intent intent) {
        if (intent == null)
            return;

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if (geofencingEvent.hasError()) {
            String errorMessage = getGeofenceErrorMessage(this, geofencingEvent.getErrorCode());
            final String TAG = AppointmentArrivalService.TAG;
            Log.e(TAG, errorMessage);
            return;
        }
        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {

            // Get the geofences that were triggered.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            if (triggeringGeofences.size() > 0) {
                Geofence firstTriggered = triggeringGeofences.get(0);

                MonitoredForArrivalAppointment appointment = AppointmentArrivalMonitoringManager.getActiveAppointment(this, firstTriggered.getRequestId(), true);
                AppointmentLocationManager.getArrivalHandler().onArrival(context, appointment);
            }
        }
    }

    private void createLocationRequest() {
        // Updates every 10 s, no faster than every 5 s, at high accuracy; requested only when
        // addGeofence registers a fence.
        locationRequest = LocationRequest.create()
                .setInterval(10000)
                .setFastestInterval(5000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null)
                return;

            // The action is read through unwrapAction rather than getAction, matching how the
            // filter was built with intentFilterOf.
            String action = BroadcastGlobalsKt.unwrapAction(intent);

            switch (action) {
                case "epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_STOP_MONITORING_APPOINTMENT":
                    handleStopMonitoring(context, intent);
                    break;
                case "epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_GEOFENCE_TRIGGERED":
                    handleGeofenceEvent(context, intent);
                    break;
            }
        }
    };

    private void registerBeaconListener() {
        // Clearing first keeps this service registered once across repeated start commands.
        BluetoothBeaconManager.removeAllListeners();
        BluetoothBeaconManager.addListener(this);
    }

    //Starts the service in the foreground, with the location service type on Android 10 and above
    private void startForegroundCompat(int notificationId, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int foregroundTypes = ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION;
            startForeground(notificationId, notification, foregroundTypes);
        } else {
            startForeground(notificationId, notification);
        }
    }
}
