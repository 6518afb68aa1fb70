/*
 * Holds a rotation and four corner LocationOptions, settable directly or through chained setters,
 * and sends them through a Parcel as a double followed by four nested parcelables. Equality and
 * hashing use all five values, comparing corners with LocationOptions.equals, and Objects.equals
 * lets two absent corners match each other.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * The four corners that place a floor's map on the world map, and the map's rotation.
 */
public class ReferencePointOptions implements Parcelable {

    public static final Parcelable.Creator<ReferencePointOptions> CREATOR = new Parcelable.Creator<ReferencePointOptions>() {
        @Override
        public ReferencePointOptions createFromParcel(Parcel in) {
            return new ReferencePointOptions(in);
        }

        @Override
        public ReferencePointOptions[] newArray(int size) {
            return new ReferencePointOptions[size];
        }
    };

    public double rotation;
    public LocationOptions topLeft;
    public LocationOptions topRight;
    public LocationOptions bottomLeft;
    public LocationOptions bottomRight;

    public ReferencePointOptions() {
    }

    /**
     * Reads rotation first, then the corners in the order topLeft, topRight, bottomLeft,
     * bottomRight, matching writeToParcel; each corner is built by the LocationOptions creator,
     * and a corner written as null comes back as null.
     */
    public ReferencePointOptions(Parcel in) {
        rotation = in.readDouble();
        topLeft = in.readParcelable(LocationOptions.class.getClassLoader());
        topRight = in.readParcelable(LocationOptions.class.getClassLoader());
        bottomLeft = in.readParcelable(LocationOptions.class.getClassLoader());
        bottomRight = in.readParcelable(LocationOptions.class.getClassLoader());
    }

    public double getRotation() {
        return rotation;
    }

    public ReferencePointOptions rotation(double rotation) {
        this.rotation = rotation;
        return this;
    }

    public LocationOptions getTopLeft() {
        return topLeft;
    }

    public ReferencePointOptions topLeft(LocationOptions topLeft) {
        this.topLeft = topLeft;
        return this;
    }

    public LocationOptions getTopRight() {
        return topRight;
    }

    public ReferencePointOptions topRight(LocationOptions topRight) {
        this.topRight = topRight;
        return this;
    }

    public LocationOptions getBottomLeft() {
        return bottomLeft;
    }

    public ReferencePointOptions bottomLeft(LocationOptions bottomLeft) {
        this.bottomLeft = bottomLeft;
        return this;
    }

    public LocationOptions getBottomRight() {
        return bottomRight;
    }

    public ReferencePointOptions bottomRight(LocationOptions bottomRight) {
        this.bottomRight = bottomRight;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(rotation);
        // writeParcelable records each corner's class name before its contents, which is why the
        // constructor passes the LocationOptions class loader when reading them back.
        dest.writeParcelable(topLeft, flags);
        dest.writeParcelable(topRight, flags);
        dest.writeParcelable(bottomLeft, flags);
        dest.writeParcelable(bottomRight, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReferencePointOptions that = (ReferencePointOptions) o;
        // Rotation uses Double.compare, so NaN equals NaN and 0.0 differs from -0.0, in the same
        // way the corners compare their coordinates.
        return Double.compare(that.rotation, rotation) == 0
                && Objects.equals(topLeft, that.topLeft)
                && Objects.equals(topRight, that.topRight)
                && Objects.equals(bottomLeft, that.bottomLeft)
                && Objects.equals(bottomRight, that.bottomRight);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes rotation and combines it with each corner's hashCode, a null corner
        // counting as 0, so objects equal under equals hash alike.
        return Objects.hash(rotation, topLeft, topRight, bottomLeft, bottomRight);
    }

    @Override
    public String toString() {
        return "ReferencePointOptions{rotation=" + rotation + ", topLeft=" + topLeft + ", topRight=" + topRight
                + ", bottomLeft=" + bottomLeft + ", bottomRight=" + bottomRight + '}';
    }
}
