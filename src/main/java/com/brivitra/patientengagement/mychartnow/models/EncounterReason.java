/*
 * Represents one reason for an encounter: its name and whether it is the principal one. Gson fills
 * it from JSON, and it is passed between Android components as a Parcelable.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EncounterReason implements Parcelable {
    @SerializedName("Name")
    private String _name;

    @SerializedName("IsPrincipal")
    private boolean _principal;

    public EncounterReason() {
    }

    public String getName() {
        return _name;
    }

    public boolean isPrincipal() {
        return _principal;
    }

    @Override
    public String toString() {
        // Returns only the name, so anything that calls toString shows the reason's name; the name
        // may be null.
        return _name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        // The flag is written as one byte, 1 or 0, and the private constructor reads it back in
        // the same order after the name.
        dest.writeByte((byte) (_principal ? 1 : 0));
    }

    private EncounterReason(Parcel in) {
        _name = in.readString();
        _principal = in.readByte() != 0;
    }

    public static final Creator<EncounterReason> CREATOR = new Creator<EncounterReason>() {
        @Override
        public EncounterReason createFromParcel(Parcel in) {
            return new EncounterReason(in);
        }

        @Override
        public EncounterReason[] newArray(int size) {
            return new EncounterReason[size];
        }
    };
}
