/*
 * Holds a caption, a caption type and a text mapped from JSON, and parcels the three strings in
 * their declared order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PatientFriendlyName implements Parcelable {
    @SerializedName("Caption")
    private String _caption;

    @SerializedName("CaptionType")
    private String _captionType;

    @SerializedName("Text")
    private String _text;

    public PatientFriendlyName() {

    }

    /**
     * Reads caption, caption type, then text; this order has to match writeToParcel, or the values
     * land in the wrong fields.
     */
    public PatientFriendlyName(Parcel source) {
        _caption = source.readString();
        _captionType = source.readString();
        _text = source.readString();
    }

    /**
     * Only the caption type and the text have getters; the caption is stored and parcelled but
     * never exposed.
     */
    public String getCaptionType() {
        return _captionType;
    }

    public String getText() {
        return _text;
    }

    public static final Creator<PatientFriendlyName> CREATOR = new Creator<PatientFriendlyName>() {
        public PatientFriendlyName createFromParcel(Parcel source) {
            return new PatientFriendlyName(source);
        }

        public PatientFriendlyName[] newArray(int size) {
            return new PatientFriendlyName[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(_caption);
        parcel.writeString(_captionType);
        parcel.writeString(_text);
    }
}
