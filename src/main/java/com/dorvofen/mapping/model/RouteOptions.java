/*
 * Carries the data needed to build a Route: the route and end-point ids, an accessibility flag,
 * and the points, maneuvers and steps lists. Each list is final and filled only by appending.
 * Values come from chained setters or from an Android Parcel, whose constructor must read fields
 * in exactly the order writeToParcel writes them. equals and hashCode cover every field and
 * compare the lists element by element, so maneuvers are matched by RouteManeuverOptions.equals,
 * which ignores landmarks.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class RouteOptions implements Parcelable {

    public static final Parcelable.Creator<RouteOptions> CREATOR = new Parcelable.Creator<RouteOptions>() {
        @Override
        public RouteOptions createFromParcel(Parcel source) {
            return new RouteOptions(source);
        }

        @Override
        public RouteOptions[] newArray(int size) {
            return new RouteOptions[size];
        }
    };

    public long id;
    public long startPointId;
    public long endPointId;
    public boolean isAccessible;
    public final List<PointOptions> points = new ArrayList<>();
    public final List<RouteManeuverOptions> maneuvers = new ArrayList<>();
    /**
     * Each step becomes one RouteStep when a Route is built from these options.
     */
    public final List<RouteStepOptions> steps = new ArrayList<>();

    public RouteOptions() {
    }

    public RouteOptions id(long id) {
        this.id = id;
        return this;
    }

    public RouteOptions startPointId(long startPointId) {
        this.startPointId = startPointId;
        return this;
    }

    public RouteOptions endPointId(long endPointId) {
        this.endPointId = endPointId;
        return this;
    }

    public RouteOptions isAccessible(boolean isAccessible) {
        this.isAccessible = isAccessible;
        return this;
    }

    /**
     * Appends rather than replaces, and the same holds for maneuvers(...) and steps(...), so
     * reusing one builder adds to the earlier lists.
     */
    public RouteOptions points(List<PointOptions> points) {
        this.points.addAll(points);
        return this;
    }

    public RouteOptions maneuvers(List<RouteManeuverOptions> maneuvers) {
        this.maneuvers.addAll(maneuvers);
        return this;
    }

    public RouteOptions steps(List<RouteStepOptions> steps) {
        this.steps.addAll(steps);
        return this;
    }

    public long getId() {
        return id;
    }

    public long getStartPointId() {
        return startPointId;
    }

    public long getEndPointId() {
        return endPointId;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public List<PointOptions> getPoints() {
        return points;
    }

    public List<RouteManeuverOptions> getManeuvers() {
        return maneuvers;
    }

    public List<RouteStepOptions> getSteps() {
        return steps;
    }

    /**
     * Reads in the order id, startPointId, endPointId, accessibility byte, points, maneuvers,
     * steps. Any mismatch with writeToParcel shifts every later field.
     */
    public RouteOptions(Parcel in) {
        this.id = in.readLong();
        this.startPointId = in.readLong();
        this.endPointId = in.readLong();
        this.isAccessible = in.readByte() == 1;
        points.addAll(in.createTypedArrayList(PointOptions.CREATOR));
        maneuvers.addAll(in.createTypedArrayList(RouteManeuverOptions.CREATOR));
        steps.addAll(in.createTypedArrayList(RouteStepOptions.CREATOR));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel encoded, int flags) {
        encoded.writeLong(id);
        encoded.writeLong(startPointId);
        encoded.writeLong(endPointId);
        // Written as 1 or 0 and read back by comparing against 1.
        encoded.writeByte(isAccessible ? (byte) 1 : (byte) 0);
        encoded.writeTypedList(points);
        encoded.writeTypedList(maneuvers);
        encoded.writeTypedList(steps);
    }

    @Override
    public String toString() {
        return "RouteOptions{" +
            "id=" + id +
            ", startPointId=" + startPointId +
            ", endPointId=" + endPointId +
            ", isAccessible=" + isAccessible +
            ", points=" + points +
            ", maneuvers=" + maneuvers +
            ", steps=" + steps +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        if(o == null || getClass() != o.getClass())
            return false;

        RouteOptions that = (RouteOptions)o;

        if(id != that.id)
            return false;
        if(startPointId != that.startPointId)
            return false;
        if(endPointId != that.endPointId)
            return false;
        if(isAccessible != that.isAccessible)
            return false;
        // List.equals needs the same size and pairwise equal elements in the same order.
        if(!points.equals(that.points))
            return false;
        if(!maneuvers.equals(that.maneuvers))
            return false;
        return steps.equals(that.steps);
    }

    @Override
    public int hashCode() {
        // Each long is folded with x ^ (x >>> 32) before mixing by 31, so id 1 and id 1L << 32
        // both fold to 1 and can collide.
        int result = (int)(id ^ (id >>> 32));
        result = 31 * result + (int)(startPointId ^ (startPointId >>> 32));
        result = 31 * result + (int)(endPointId ^ (endPointId >>> 32));
        result = 31 * result + (isAccessible ? 1 : 0);
        result = 31 * result + points.hashCode();
        result = 31 * result + maneuvers.hashCode();
        result = 31 * result + steps.hashCode();
        return result;
    }

    /**
     * Checks whether a floor ID is ever used for any maneuver in this route. This can be useful
     * for determining if a route crosses multiple floors.
     * @return true if this route contains any maneuvers within the specified floor ID, otherwise false.
     */
    public boolean containsFloorId(long floorId) {
        // Looks only at maneuver floor ids, not at steps, and an empty maneuvers list gives false.
        // For maneuvers on floors 5, 5 and 7, the call returns true for 7 on the third pass and
        // false for 9 after all three.
        boolean containsId = false;
        for(RouteManeuverOptions maneuverOptions : maneuvers) {
            if(maneuverOptions.getFloorId() == floorId) {
                containsId = true;
                // Stops at the first match, since one hit decides the answer.
                break;
            }
        }
        return containsId;
    }
}
