package com.dorvofen.mapping.model;

/**
 * Simple data structure for holding shared location information.
 */
public class InternalSharedLocation {
    public String deviceId;
    public long buildingId;
    public String venueGuid;
    public long floorId;
    public InternalLocation location;
    public double confidenceFactor;
    public String source;
    public String userType;
    public String displayName;
}
