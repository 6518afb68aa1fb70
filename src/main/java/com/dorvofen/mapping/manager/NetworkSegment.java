/*
 * Holds one directed edge of the routing network: the ids of its start and end points, its floor,
 * two flags, an external id and a length. The second constructor derives the length from the two
 * points' locations through Utils.distanceBetween. equals and hashCode compare every field except
 * the createdAt and updatedAt strings, so two segments that differ only in those timestamps are
 * equal.
 */
package com.dorvofen.mapping.manager;

import androidx.annotation.Keep;

/**
 * Container object for network segment data.
 */
@Keep
public class NetworkSegment {

    public long id;
    public long startPointId;
    public long endPointId;
    public long floorId;
    public String createdAt;
    public String updatedAt;
    public boolean isActive;
    public boolean isPortal;
    public long externalId;
    public float distance;

    /**
     * Leaves id, floorId and externalId at 0 and both flags false; the caller supplies the length
     * directly.
     */
    public NetworkSegment(long startPointId, long endPointId, float distance) {
        this.startPointId = startPointId;
        this.endPointId = endPointId;
        this.distance = distance;
    }

    /**
     * Both points and their locations must be non-null, since each location's latitude and
     * longitude are read without a check.
     */
    public NetworkSegment(NetworkPoint startPoint, NetworkPoint endPoint) {
        this.startPointId = startPoint.id;
        this.endPointId = endPoint.id;

        NetworkLocation startLocation = startPoint.location;
        NetworkLocation endLocation = endPoint.location;
        this.distance =
                Utils.distanceBetween(startLocation.latitude, startLocation.longitude, endLocation.latitude, endLocation.longitude);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetworkSegment)) return false;

        NetworkSegment that = (NetworkSegment) o;

        if (id != that.id) return false;
        if (startPointId != that.startPointId) return false;
        if (endPointId != that.endPointId) return false;
        if (floorId != that.floorId) return false;
        if (isActive != that.isActive) return false;
        if (isPortal != that.isPortal) return false;
        if (externalId != that.externalId) return false;
        // Float.compare is used instead of == so that NaN equals NaN and 0.0f differs from -0.0f.
        return Float.compare(that.distance, distance) == 0;

    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XOR-ing its high and low 32 bits, then combined with
        // the usual multiply-by-31 pattern.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (startPointId ^ (startPointId >>> 32));
        result = 31 * result + (int) (endPointId ^ (endPointId >>> 32));
        result = 31 * result + (int) (floorId ^ (floorId >>> 32));
        result = 31 * result + (isActive ? 1 : 0);
        result = 31 * result + (isPortal ? 1 : 0);
        result = 31 * result + (int) (externalId ^ (externalId >>> 32));
        // A distance that compares equal to +0.0f (which includes -0.0f) contributes 0; any other
        // value contributes its raw float bits.
        result = 31 * result + (distance != +0.0f ? Float.floatToIntBits(distance) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NetworkSegment{" +
                "id=" + id +
                ", startPointId=" + startPointId +
                ", endPointId=" + endPointId +
                ", floorId=" + floorId +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", isActive=" + isActive +
                ", isPortal=" + isPortal +
                ", externalId=" + externalId +
                ", distance=" + distance +
                '}';
    }
}
