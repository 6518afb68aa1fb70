package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a location which can transmitted, received, or displayed.
 */
public class SharedLocation implements Parcelable {

    public double latitude;
    public double longitude;
    public String deviceName;
    public long timestamp;
    public String deviceId;
    public long buildingId;
    public long floorId;
    /**
     * Defaults here apply to the no-arg and parcel constructors. The parcel constructor overwrites
     * them with whatever was written.
     */
    public String source = "client";
    public double confidenceFactor = 0.5;
    public String deviceType = "";

    public SharedLocation() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one must be
     * mirrored in the other, or fields will be misread.
     */
    public SharedLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        deviceName = in.readString();
        timestamp = in.readLong();
        deviceId = in.readString();
        buildingId = in.readLong();
        floorId = in.readLong();
        source = in.readString();
        confidenceFactor = in.readDouble();
        deviceType = in.readString();
    }

    public SharedLocation(String deviceName, String deviceType, double latitude, double longitude, long timestamp, String deviceId, long buildingId, long floorId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceName = deviceName;
        this.timestamp = timestamp;
        this.deviceId = deviceId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.source = "client";
        this.confidenceFactor = 0.5;
        this.deviceType = deviceType;
    }

    /**
     * Convenience constructor to generate a remote {@link SharedLocation}, set as ready to transmit
     *
     * @param deviceName name of the device associated with the location
     * @param deviceType deviceType of the device associated with the location
     * @param deviceId   id of the device associated with the location
     * @param latitude   latitude of the location
     * @param longitude  longitude of the location
     * @param buildingId id of the building which the location is on
     * @param floorId    id of the floor which the location is form
     */
    public SharedLocation(String deviceName, String deviceType, String deviceId, double latitude, double longitude,
                          long buildingId, long floorId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        // The timestamp is in seconds, not milliseconds, to match the UNIX time documented on
        // getTimestamp.
        this.timestamp = System.currentTimeMillis() / 1000L;

        this.buildingId = buildingId;
        this.floorId = floorId;
        this.source = "client";
        this.confidenceFactor = 0.5;
        this.deviceType = deviceType;
    }

    /**
     * Convenience constructor to generate a {@link SharedLocation} from an {@link InternalSharedLocation}
     *
     * @param location {@link InternalSharedLocation} to generate a new {@link SharedLocation}
     */
    public SharedLocation(InternalSharedLocation location) {
        InternalLocation internal = location.location;
        this.latitude = internal.latitude;
        this.longitude = internal.longitude;
        this.deviceName = location.displayName;
        this.deviceId = location.deviceId;
        // The timestamp is taken at construction, not copied from the internal location, so it
        // records when this object was created.
        this.timestamp = System.currentTimeMillis() / 1000L;
        this.buildingId = location.buildingId;
        this.floorId = location.floorId;
        this.source = location.source;
        this.confidenceFactor = location.confidenceFactor;
        this.deviceType = location.userType;
    }

    /**
     * Returns the building ID of the location.
     */
    public long getBuildingId() {
        return buildingId;
    }

    /**
     * Returns the confidence factor of the location.
     */
    public double getConfidenceFactor() {
        return confidenceFactor;
    }

    /**
     * Returns the device ID associated with the location.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the device name associated with the location.
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Returns the device type of the location.
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Returns the floor ID of the location, if available.
     */
    public long getFloorId() {
        return floorId;
    }

    /**
     * Returns the latitude of the location.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns the longitude of the location.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns the source of the location.
     */
    public String getSource() {
        return source;
    }

    /**
     * Returns the timestamp (UNIX time) at which this location was generated.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the device ID associated with the location.
     *
     * @param deviceId the deviceId to associate
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Sets the device name associated with the location.
     *
     * @param deviceName the deviceName to associate
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Sets the latitude of the location.
     *
     * @param latitude the latitude to set
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Sets the longitude of the location.
     *
     * @param longitude the longitude to set
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Sets the timestamp of the location.
     *
     * @param timestamp the timestamp to set in UNIX time
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Convenience function which converts this to a {@link JSONObject}.
     *
     * @return this as a {@link JSONObject}
     */
    public JSONObject toJsonObject() {
        // The JSON keys differ from the field names: deviceName is sent as displayName and
        // deviceType as userType, and latitude/longitude are nested under "location". The
        // timestamp is not included.
        JSONObject location = new JSONObject();
        try {
            location.put("buildingId", this.buildingId);
            location.put("floorId", this.floorId);
            location.put("deviceId", this.deviceId);
            JSONObject latlng = new JSONObject();
            latlng.put("latitude", this.latitude);
            latlng.put("longitude", this.longitude);
            location.put("location", latlng);
            location.put("source", this.source);
            location.put("confidenceFactor", this.confidenceFactor);
            location.put("displayName", this.deviceName);
            location.put("userType", this.deviceType);
        } catch (JSONException e) {
            // JSONObject.put throws for non-finite doubles such as NaN latitude, in which case
            // this returns null instead of a partial object.
            return null;
        }
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.deviceName);
        dest.writeLong(this.timestamp);
        dest.writeString(this.deviceId);
        dest.writeLong(this.buildingId);
        dest.writeLong(this.floorId);
        dest.writeString(this.source);
        dest.writeDouble(this.confidenceFactor);
        dest.writeString(this.deviceType);
    }

    public static final Creator<SharedLocation> CREATOR = new Creator<SharedLocation>() {
        @Override
        public SharedLocation createFromParcel(Parcel source) {
            return new SharedLocation(source);
        }

        @Override
        public SharedLocation[] newArray(int size) {
            return new SharedLocation[size];
        }
    };
}
