/*
 * Carries a building's id, external id, name and venue id between Android components as a
 * Parcelable, flattened by writeToParcel and rebuilt by CREATOR through the parcel constructor.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BuildingInfo implements Parcelable {
    public String name;
    public String venueGuid;
    public long id;
    public long externalId;

    public BuildingInfo(long id, long externalId, String name, String venueGuid) {
        this.id = id;
        this.externalId = externalId;
        this.name = name;
        this.venueGuid = venueGuid;
    }

    @SuppressWarnings("unused")
    public long getExternalId() {
        return externalId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVenueGuid() {
        return venueGuid;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(externalId);
        parcel.writeString(name);
        parcel.writeString(venueGuid);
    }

    /**
     * Android looks up this static field by name to unparcel the class, so it must stay public and
     * static.
     */
    public static final Parcelable.Creator<BuildingInfo> CREATOR = new Parcelable.Creator<BuildingInfo>() {
        @Override
        public BuildingInfo createFromParcel(Parcel parcel) {
            return new BuildingInfo(parcel);
        }

        @Override
        public BuildingInfo[] newArray(int size) {
            // Gives an array of nulls that the framework fills with parcelled instances.
            return new BuildingInfo[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes, two longs and then two strings; reordering either
     * side moves values into the wrong fields.
     */
    public BuildingInfo(Parcel parcel) {
        id = parcel.readLong();
        externalId = parcel.readLong();
        name = parcel.readString();
        venueGuid = parcel.readString();
    }
}
