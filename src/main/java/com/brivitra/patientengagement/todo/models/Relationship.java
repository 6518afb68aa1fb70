/*
 * Holds a relationship's value, name and abbreviation mapped from JSON, and parcels them as three
 * strings; only the name is exposed, through getTitle.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Relationship implements Parcelable {

    @SerializedName("Value")
    private String value;

    /**
     * The JSON key Name fills the field called title, which getTitle returns.
     */
    @SerializedName("Name")
    private String title;

    @SerializedName("Abbreviation")
    private String abbr;

    public Relationship() {}

    /**
     * Reads value, title and abbr in the order writeToParcel writes them.
     */
    public Relationship(Parcel source) {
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
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(value);
        parcel.writeString(title);
        parcel.writeString(abbr);
    }

    public static final Creator<Relationship> CREATOR = new Creator<Relationship>() {
        public Relationship createFromParcel(Parcel source) {
            return new Relationship(source);
        }

        public Relationship[] newArray(int size) {
            return new Relationship[size];
        }
    };
}
