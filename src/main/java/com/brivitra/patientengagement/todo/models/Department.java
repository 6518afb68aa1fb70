/*
 * Holds a specialty and a time zone ID, parceled as the specialty followed by the zone string.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Department implements Parcelable {
    @SerializedName("Specialty")
    private Specialty _specialty;

    @SerializedName("TimeZone")
    private String _timezone;

    /**
     * Reads in the same order writeToParcel writes. A specialty written as null comes back as
     * null.
     */
    public Department(Parcel in) {
        _specialty = in.readParcelable(Specialty.class.getClassLoader());
        _timezone = in.readString();
    }

    public Specialty getSpecialty() {
        return _specialty;
    }

    public String getTimezone(){
        return _timezone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_specialty, flags);
        dest.writeString(_timezone);
    }

    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
