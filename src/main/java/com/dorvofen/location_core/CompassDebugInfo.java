/*
 * Wraps a single compass heading as a Parcelable so it can be passed between components, for
 * example as an intent extra; CREATOR rebuilds instances through the Parcel constructor.
 */
package com.dorvofen.location_core;

import android.os.Parcel;
import android.os.Parcelable;

public class CompassDebugInfo implements Parcelable {

    // compass heading
    public double compassHeading;

    public CompassDebugInfo(double compassHeading) {
        this.compassHeading = compassHeading;
    }

    public double getCompassHeading() {
        return compassHeading;
    }

    public static final Parcelable.Creator<CompassDebugInfo> CREATOR = new Parcelable.Creator<CompassDebugInfo>() {
        @Override
        public CompassDebugInfo createFromParcel(Parcel source) {
            return new CompassDebugInfo(source);
        }

        @Override
        public CompassDebugInfo[] newArray(int size) {
            return new CompassDebugInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back exactly this one double, so any new field must be
        // written here and read there at the same position.
        dest.writeDouble(compassHeading);
    }

    public CompassDebugInfo(Parcel in) {
        this.compassHeading = in.readDouble();
    }
}
