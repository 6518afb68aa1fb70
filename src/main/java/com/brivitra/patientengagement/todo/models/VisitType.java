/*
 * Parcelable holder for the name of a visit type as the web service sends it, written to a Parcel
 * as a single string.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the type of a visit in the web service
 */

public class VisitType implements Parcelable {
    @SerializedName("Name") private String _name;

    public VisitType(){
        // Sets a default name so that getName does not return null for an instance built this way.
        this._name = "";
    }
    public VisitType(Parcel in){
        // Reads the one string written by writeToParcel.
        this._name = in.readString();
    }

    public String getName() {
        return _name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(_name);
    }

    public static final Creator<VisitType> CREATOR = new Creator<VisitType>() {
        @Override
        public VisitType createFromParcel(Parcel in) {
            return new VisitType(in);
        }

        @Override
        public VisitType[] newArray(int size) {
            return new VisitType[size];
        }
    };
}
