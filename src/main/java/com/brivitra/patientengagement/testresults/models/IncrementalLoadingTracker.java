/*
 * Holds the paging cursor for one organization's results: the ID of the next item to fetch and
 * whether loading is done. Gson fills it from the JSON keys in the annotations, and it is carried
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * must use the same order: organization, next item ID, then the done flag as the string "TRUE" or
 * "FALSE".
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IncrementalLoadingTracker implements Parcelable {
    @SerializedName("NextItemID")
    private final String _nextItemID;
    @SerializedName("Done")
    private final boolean _done;
    @SerializedName("Organization")
    private final OrganizationInfo _orgInfo;

    public static final Parcelable.Creator<IncrementalLoadingTracker> CREATOR = new Parcelable.Creator<IncrementalLoadingTracker>() {
        @Override
        public IncrementalLoadingTracker createFromParcel(Parcel in) {
            return new IncrementalLoadingTracker(in);
        }

        @Override
        public IncrementalLoadingTracker[] newArray(int size) {
            return new IncrementalLoadingTracker[size];
        }
    };

    public IncrementalLoadingTracker(OrganizationInfo orgInfo, String nextItemID, boolean done) {
        _orgInfo = orgInfo;
        _nextItemID = nextItemID;
        _done = done;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. If the order changes on one side
     * but not the other, every later field is read at the wrong position.
     */
    private IncrementalLoadingTracker(Parcel in) {
        _orgInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
        _nextItemID = in.readString();
        // Only the exact string "TRUE" gives true; any other string, or null, gives false.
        _done = "TRUE".equals(in.readString());
    }

    public String getNextItemID() {
        return _nextItemID;
    }

    public OrganizationInfo getOrganizationInfo() {
        return _orgInfo;
    }

    public boolean isDone() {
        return _done;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(_orgInfo, flags);
        out.writeString(_nextItemID);
        out.writeString(_done ? "TRUE" : "FALSE");
    }
}
