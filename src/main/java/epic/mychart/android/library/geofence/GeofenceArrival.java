package epic.mychart.android.library.geofence;

import android.content.Context;

/**
 * Arrival at a monitored geofence.
 */
public final class GeofenceArrival {

    /**
     * Told when the patient has arrived inside a monitored geofence.
     */
    public interface GeofenceArrivalListener {
        void onArrival(Context context, GeofenceEvent event);
    }

    private GeofenceArrival() { }
}
