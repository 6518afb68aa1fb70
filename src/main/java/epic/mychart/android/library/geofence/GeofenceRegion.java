package epic.mychart.android.library.geofence;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circular region around a location that an appointment is monitored for arrival in: its
 * coordinates and its radius in meters. The region is kept as JSON with the monitored
 * appointment.
 */
public class GeofenceRegion {
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_RADIUS = "radius";

    private final LatLng coordinates;
    private final float radius;

    public GeofenceRegion(LatLng coordinates, int radius) {
        this.coordinates = coordinates;
        this.radius = radius;
    }

    /**
     * Reads a region written by {@link #toJson()}.
     */
    public GeofenceRegion(@NonNull JSONObject json) throws JSONException {
        this.coordinates = new LatLng(json.getDouble(KEY_LATITUDE), json.getDouble(KEY_LONGITUDE));
        this.radius = (float) json.getDouble(KEY_RADIUS);
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    public double getLatitude() {
        return coordinates.latitude;
    }

    public double getLongitude() {
        return coordinates.longitude;
    }

    /**
     * @return the radius of the region, in meters
     */
    public float getRadius() {
        return radius;
    }

    /**
     * A geofence builder for this circular region that never expires and reports both entering
     * and staying in the region (the arrival service treats either as an arrival), with no
     * loitering wait; the caller sets the request id.
     */
    public Geofence.Builder toGeofenceBuilder() {
        return new Geofence.Builder()
                .setCircularRegion(getLatitude(), getLongitude(), radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL)
                .setLoiteringDelay(0);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_LATITUDE, getLatitude());
        json.put(KEY_LONGITUDE, getLongitude());
        json.put(KEY_RADIUS, radius);
        return json;
    }
}
