package epic.mychart.android.library.geofence;

/**
 * A geofence the app monitors: the request id it is registered under and the kind of place it
 * guards.
 */
public class GeofenceEvent {

    /**
     * The kinds of geofence. The value is what an arrival broadcast carries.
     */
    public enum GeofenceEventType {
        UNKNOWN(0),
        APPOINTMENT(1);

        private final int value;

        GeofenceEventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A value that is not listed gives UNKNOWN.
         */
        public static GeofenceEventType fromValue(int value) {
            for (GeofenceEventType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    private final String id;
    private final GeofenceEventType type;

    public GeofenceEvent(String id, GeofenceEventType type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public GeofenceEventType getType() {
        return type;
    }
}
