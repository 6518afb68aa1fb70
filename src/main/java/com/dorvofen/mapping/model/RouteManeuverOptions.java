/*
 * Describes one maneuver of a route: its place in the sequence, floor, distance, turn and portal
 * flags, bearing, direction, path points and landmarks. It is built either by chained setters that
 * return this or by reading an Android Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, so a new field has to be added to both at the same
 * position. equals and hashCode cover every field except landmarks, so two options that differ
 * only in their landmarks compare equal.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The RouteManeuver model object.
 */
@SuppressWarnings("unused")
public class RouteManeuverOptions implements Parcelable {

    public static final Parcelable.Creator<RouteManeuverOptions> CREATOR = new Parcelable.Creator<RouteManeuverOptions>() {
        @Override
        public RouteManeuverOptions createFromParcel(Parcel in) {
            return new RouteManeuverOptions(in);
        }

        @Override
        public RouteManeuverOptions[] newArray(int size) {
            return new RouteManeuverOptions[size];
        }
    };

    /**
     * Written to parcels by ordinal, so reordering or inserting constants changes how parcels that
     * were already written decode; for example, LEFT is stored as 1.
     */
    public enum Direction {
        STRAIGHT,
        LEFT,
        RIGHT,
        BEAR_LEFT,
        BEAR_RIGHT,
        FLOOR_CHANGE
    }

    public int index;
    public long floorId;
    public double distance;
    public boolean portalManeuver;
    public boolean turnManeuver;
    public float bearing;
    public Direction direction;
    public final List<PointOptions> points = new ArrayList<>();
    /**
     * Not final, unlike points, but the setter below appends to the existing list instead of
     * replacing it.
     */
    public List<LandmarkManeuverOptions> landmarks = new ArrayList<>();

    public RouteManeuverOptions(Parcel in) {
        index = in.readInt();
        floorId = in.readLong();
        distance = in.readDouble();
        // Booleans travel as one byte, and any value other than 1 reads back as false.
        portalManeuver = in.readByte() == 1;
        turnManeuver = in.readByte() == 1;
        bearing = in.readFloat();
        // Indexes values() with the stored ordinal, so an int outside 0..5 throws
        // ArrayIndexOutOfBoundsException.
        direction = Direction.values()[in.readInt()];
        points.addAll(in.createTypedArrayList(PointOptions.CREATOR));
        landmarks.addAll(in.createTypedArrayList(LandmarkManeuverOptions.CREATOR));
    }

    public RouteManeuverOptions() {
    }

    public RouteManeuverOptions index(int index) {
        this.index = index;
        return this;
    }

    public RouteManeuverOptions floorId(long floorId) {
        this.floorId = floorId;
        return this;
    }

    public RouteManeuverOptions distance(double distance) {
        this.distance = distance;
        return this;
    }

    public RouteManeuverOptions portalManeuver(boolean portalManeuver) {
        this.portalManeuver = portalManeuver;
        return this;
    }

    public RouteManeuverOptions turnManeuver(boolean turnManeuver) {
        this.turnManeuver = turnManeuver;
        return this;
    }

    public RouteManeuverOptions bearing(float bearing) {
        this.bearing = bearing;
        return this;
    }

    public RouteManeuverOptions direction(Direction direction) {
        this.direction = direction;
        return this;
    }

    /**
     * Appends to the current points, so calling it twice keeps both batches in order.
     */
    public RouteManeuverOptions points(Collection<? extends PointOptions> points) {
        this.points.addAll(points);
        return this;
    }

    public int getIndex() {
        return index;
    }

    public long getFloorId() {
        return floorId;
    }

    public double getDistance() {
        return distance;
    }

    public boolean isPortalManeuver() {
        return portalManeuver;
    }

    public boolean isTurnManeuver() {
        return turnManeuver;
    }

    public float bearing() {
        return bearing;
    }

    public Direction getDirection() {
        return direction;
    }

    public List<PointOptions> getPoints() {
        return points;
    }

    public List<LandmarkManeuverOptions> getLandmarks() {
        return landmarks;
    }

    /**
     * Appends like points(...), so existing landmarks are kept.
     */
    public RouteManeuverOptions landmarkManeuverOptions(List<LandmarkManeuverOptions> landmarks) {
        this.landmarks.addAll(landmarks);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeLong(floorId);
        dest.writeDouble(distance);
        dest.writeByte(portalManeuver ? (byte) 1 : (byte) 0);
        dest.writeByte(turnManeuver ? (byte) 1 : (byte) 0);
        dest.writeFloat(bearing);
        // direction must be set before writing, because its ordinal is read here.
        dest.writeInt(direction.ordinal());
        dest.writeTypedList(points);
        dest.writeTypedList(landmarks);
    }

    @Override
    public String toString() {
        return "RouteManeuverOptions{" +
            "index=" + index +
            ", distance=" + distance +
            ", portalManeuver=" + portalManeuver +
            ", turnManeuver=" + turnManeuver +
            ", bearing=" + bearing +
            ", direction=" + direction +
            ", points=" + points +
            ", landmarks=" + landmarks +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        if(o == null || getClass() != o.getClass())
            return false;

        RouteManeuverOptions options = (RouteManeuverOptions)o;

        if(index != options.index)
            return false;
        if(floorId != options.floorId)
            return false;
        // Double.compare treats NaN as equal to NaN, so equality holds even for NaN distances.
        if(Double.compare(options.distance, distance) != 0)
            return false;
        if(portalManeuver != options.portalManeuver)
            return false;
        if(turnManeuver != options.turnManeuver)
            return false;
        if(Float.compare(options.bearing, bearing) != 0)
            return false;
        if(direction != options.direction)
            return false;
        // Lists compare element by element, using PointOptions.equals and the same order.
        return points != null ? points.equals(options.points) : options.points == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = index;
        // Folds the 64-bit id into 32 bits: floorId 0x100000002 gives 0x2 ^ 0x1 = 3.
        result = 31 * result + (int)(floorId ^ (floorId >>> 32));
        temp = Double.doubleToLongBits(distance);
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        result = 31 * result + (portalManeuver ? 1 : 0);
        result = 31 * result + (turnManeuver ? 1 : 0);
        // Because -0.0f == +0.0f in Java, both zeros hash to 0. This keeps hashCode consistent
        // with equals even though Float.compare tells the two zeros apart.
        result = 31 * result + (bearing != +0.0f ? Float.floatToIntBits(bearing) : 0);
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        result = 31 * result + (points != null ? points.hashCode() : 0);
        return result;
    }
}
