package epic.mychart.android.library.geofence;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import epic.mychart.android.library.R;

/**
 * An IntentService that is triggered by geofence transitions. Most logic is handled in sub-methods specific to each geofence type.
 *
 */
public class GeofenceIntentService extends IntentService {
    /**
     * The class name is used as the tag so log lines from this service can be filtered together.
     */
    private final String logTag = GeofenceIntentService.class.getName();

    public GeofenceIntentService() {
        // The simple class name becomes the name of the worker thread IntentService creates.
        super(GeofenceIntentService.class.getSimpleName());
    }

    /**
     * Executes every time this class is called. Splits up the logic into individual classes depending on geofence triggered.
     * @param intent Geofence intent event
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Get the geofencing event
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // Test that the event was retrieved successfully
        if (geofencingEvent != null) {
            // On an error event no triggering geofences are read, so the wake lock is released
            // here before the early return.
            if (geofencingEvent.hasError()) {
                // Geofence API failed
                String errorMessage = GeofenceIntentService.getErrorString(this, geofencingEvent.getErrorCode());
                Log.e(logTag, errorMessage);
                // Every exit path must call completeWakefulIntent; returning without it would
                // leave the wake lock acquired by the receiver held.
                GeofenceBroadcastReceiver.completeWakefulIntent(intent);
                return;
            }

            // Get the type of transition
            int transitionType = geofencingEvent.getGeofenceTransition();

            // Log geofence transition type
            Log.d(logTag, String.valueOf(transitionType));

            // Loop through all triggered geofences
            for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                // Retrieve geofence ID
                String geofenceId = geofence.getRequestId();

                // Get saved geofence data associated with this ID
                GeofenceEvent savedGeofence = GeofenceManager.getInstance().getGeofence(this, geofenceId);

                // Only run code when dwelling in a geofence
                if (transitionType == Geofence.GEOFENCE_TRANSITION_DWELL && savedGeofence != null) {
                    // Run different code to handle each type of geofence
                    switch (savedGeofence.getType()) {
                        // The cast relies on the saved event of type APPOINTMENT always being an
                        // AppointmentGeofenceEvent.
                        case APPOINTMENT:
                            AppointmentGeofence.handleGeofence(
                                    getBaseContext(),
                                    (AppointmentGeofenceEvent) savedGeofence
                            );
                            break;
                        // Other geofence types are ignored, so a new type does nothing until a
                        // case is added here.
                        default:
                            break;
                    }
                }
            }
        }

        // Release the wake lock
        GeofenceBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Gets formatted string relating to a geofence error
     *
     * @param context Context
     * @param errorCode Geofence error code
     * @return Error message
     */
    public static String getErrorString(Context context, int errorCode) {
        // Unknown error codes fall through to the generic message, so this never returns null for
        // a valid context.
        Resources mResources = context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return mResources.getString(R.string.wp_geofence_not_available_error);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString(R.string.wp_geofence_too_many_fence_error);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString(R.string.wp_geofence_too_many_pendingintent_error);
            default:
                return mResources.getString(R.string.wp_geofence_generic_error);
        }
    }
}
