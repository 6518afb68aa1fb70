/*
 * Carries a department's ID, name, display address and time zone ID. Gson fills it, or it is
 * rebuilt from a Parcel in the same four-string order it is written.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppointmentDepartment implements Parcelable {
    @SerializedName("ID")
    private String _id;

    @SerializedName("Name")
    private String _name;

    @SerializedName("DisplayAddress")
    private String _address;

    @SerializedName("TimeZone")
    private String _timeZone;

    /**
     * The defaults are empty strings, which Appointment.getTimeZone treats as blank and skips for
     * its next time zone source.
     */
    public AppointmentDepartment() {
        _id = "";
        _name = "";
        _address = "";
        _timeZone = "";
    }

    public AppointmentDepartment(Parcel in) {
        _id = in.readString();
        _name = in.readString();
        _address = in.readString();
        _timeZone = in.readString();
    }

    public String getName() {
        return _name;
    }

    public String getTimeZone() {
        return _timeZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor: ID, name, address, time zone.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeString(_address);
        dest.writeString(_timeZone);
    }

    public static final Parcelable.Creator<AppointmentDepartment> CREATOR = new Parcelable.Creator<AppointmentDepartment>() {
        public AppointmentDepartment createFromParcel(Parcel in) {
            return new AppointmentDepartment(in);
        }

        public AppointmentDepartment[] newArray(int size) {
            return new AppointmentDepartment[size];
        }
    };
}
