/*
 * Holds three strings mapped from the PCPGeneral, Name and Value JSON keys, exposes two of them,
 * and parcels all three in that order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PcpType implements Parcelable {

    @SerializedName("PCPGeneral")
    private String mPcpGeneral;

    @SerializedName("Name")
    private String mName;

    @SerializedName("Value")
    private String mValue;

    /**
     * Starts every field as a non-null empty string; Gson uses this constructor, so keys missing
     * from the JSON keep these values.
     */
    public PcpType() {
        mPcpGeneral = "";
        mName = "";
        mValue = "";
    }

    /**
     * The read order must mirror writeToParcel: mPcpGeneral, then mName, then mValue.
     */
    public PcpType(Parcel source) {
        mPcpGeneral = source.readString();
        mName = source.readString();
        mValue = source.readString();
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mPcpGeneral);
        parcel.writeString(mName);
        parcel.writeString(mValue);
    }

    public static final Creator<PcpType> CREATOR = new Creator<PcpType>() {
        public PcpType createFromParcel(Parcel source) {
            return new PcpType(source);
        }

        public PcpType[] newArray(int size) {
            return new PcpType[size];
        }
    };
}
