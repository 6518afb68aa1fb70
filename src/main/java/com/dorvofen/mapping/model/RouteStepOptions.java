/*
 * Describes one step of a route on a single floor: its place in the step sequence, its building
 * and floor ids, and the points that make up its path. It is filled through a full constructor,
 * chained setters or an Android Parcel, and writeToParcel and the Parcel constructor must keep the
 * same field order. equals and hashCode cover all four fields.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The RouteStep model object.
 */
@SuppressWarnings("unused")
public class RouteStepOptions implements Parcelable {

    public static final Parcelable.Creator<RouteStepOptions> CREATOR = new Parcelable.Creator<RouteStepOptions>() {
        @Override
        public RouteStepOptions createFromParcel(Parcel in) {
            return new RouteStepOptions(in);
        }

        @Override
        public RouteStepOptions[] newArray(int size) {
            return new RouteStepOptions[size];
        }
    };

    public int index;
    public long buildingId;
    public long floorId;
    /**
     * Final and only ever appended to, so it is never null.
     */
    public final List<PointOptions> points = new ArrayList<>();

    public RouteStepOptions() {
    }

    public RouteStepOptions(int index, long buildingId, long floorId,
        List<PointOptions> points) {
        this.index = index;
        this.buildingId = buildingId;
        this.floorId = floorId;
        // Copies the given elements into this object's own list, so later changes to the caller's
        // list don't reach it; the PointOptions objects themselves are shared.
        this.points.addAll(points);
    }

    public RouteStepOptions(Parcel in) {
        this.index = in.readInt();
        this.buildingId = in.readLong();
        this.floorId = in.readLong();
        // Parcel order is index, buildingId, floorId, then the typed point list, matching
        // writeToParcel.
        points.addAll(in.createTypedArrayList(PointOptions.CREATOR));
    }

    public RouteStepOptions index(int index) {
        this.index = index;
        return this;
    }

    public RouteStepOptions setBuildingId(long buildingId) {
        this.buildingId = buildingId;
        return this;
    }

    public RouteStepOptions floorId(long floorId) {
        this.floorId = floorId;
        return this;
    }

    /**
     * Appends to the existing points rather than replacing them.
     */
    public RouteStepOptions points(Collection<? extends PointOptions> points) {
        this.points.addAll(points);
        return this;
    }

    public int getIndex() {
        return index;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public long getFloorId() {
        return floorId;
    }

    public List<PointOptions> getPoints() {
        return points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeLong(buildingId);
        dest.writeLong(floorId);
        dest.writeTypedList(points);
    }

    @Override
    public String toString() {
        return "RouteStepOptions{" +
            "index=" + index +
            ", buildingId=" + buildingId +
            ", floorId=" + floorId +
            ", points=" + points +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        if(o == null || getClass() != o.getClass())
            return false;

        RouteStepOptions options = (RouteStepOptions)o;

        // index is part of equality, so the same floor path at a different position in the route
        // counts as a different step.
        if(index != options.index)
            return false;
        if(buildingId != options.buildingId)
            return false;
        if(floorId != options.floorId)
            return false;
        // Points must match in count, order and element equality.
        return points != null ? points.equals(options.points) : options.points == null;
    }

    @Override
    public int hashCode() {
        int result = index;
        // buildingId 0x200000003 folds to 3 ^ 2 = 1 before mixing.
        result = 31 * result + (int)(buildingId ^ (buildingId >>> 32));
        result = 31 * result + (int)(floorId ^ (floorId >>> 32));
        result = 31 * result + (points != null ? points.hashCode() : 0);
        return result;
    }
}
