/*
 * Holds a specialty's value, name and abbreviation mapped from JSON, exposes only the name through
 * getTitle, and parcels the three strings.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Specialty implements Parcelable {

    @SerializedName("Value")
    private String value;

    /**
     * The JSON key Name fills title, the only field with a getter.
     */
    @SerializedName("Name")
    private String title;

    @SerializedName("Abbreviation")
    private String abbr;

    public Specialty() {}

    /**
     * The order value, title, abbr must match writeToParcel; reordering either side would swap the
     * fields on the other.
     */
    public Specialty(Parcel source) {
        value = source.readString();
        title = source.readString();
        abbr = source.readString();
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(value);
        parcel.writeString(title);
        parcel.writeString(abbr);
    }

    public static final Creator<Specialty> CREATOR = new Creator<Specialty>() {
        public Specialty createFromParcel(Parcel source) {
            return new Specialty(source);
        }

        public Specialty[] newArray(int size) {
            return new Specialty[size];
        }
    };
}
