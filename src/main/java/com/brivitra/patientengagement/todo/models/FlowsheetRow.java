/*
 * Holds one flowsheet row as decoded by Gson: two identifiers, a threshold value and its unit, all
 * kept as strings. It is Parcelable, and the Parcel constructor and writeToParcel handle the four
 * strings in the same order. Only the threshold value and the unit have getters.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A flowsheet row with its threshold value and unit.
 */
public class FlowsheetRow implements Parcelable {
    @SerializedName("FloId")
    private String _floID;
    @SerializedName("FloIdentifier")
    private String _floIdentifier;
    @SerializedName("ThresholdValue")
    private String _thresholdValue;
    @SerializedName("Unit")
    private String _unit;

    /**
     * The read order is ID, identifier, threshold, unit. It must match writeToParcel exactly, or
     * the values shift into the wrong fields.
     */
    public FlowsheetRow(Parcel in) {
        _floID = in.readString();
        _floIdentifier = in.readString();
        _thresholdValue = in.readString();
        _unit = in.readString();
    }

    public static final Creator<FlowsheetRow> CREATOR = new Creator<FlowsheetRow>() {
        @Override
        public FlowsheetRow createFromParcel(Parcel in) {
            return new FlowsheetRow(in);
        }

        @Override
        public FlowsheetRow[] newArray(int size) {
            return new FlowsheetRow[size];
        }
    };

    /**
     * Gets the threshold value.
     * @return the threshold value for the flow sheet row.
     */
    public String getThresholdValue() {
        return _thresholdValue;
    }

    public String getUnit() {
        return _unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order mirrors the Parcel constructor, and the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_floID);
        dest.writeString(_floIdentifier);
        dest.writeString(_thresholdValue);
        dest.writeString(_unit);
    }
}
