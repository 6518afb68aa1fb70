package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The provider an appointment is with: the name shown in the task list and the department, whose
 * time zone the appointment time is shown in. The name is parceled first and the department
 * second.
 */
public class Provider implements Parcelable {
    @SerializedName("Name")
    private String _name;

    @SerializedName("Department")
    private Department _department;

    public Provider(Parcel in) {
        _name = in.readString();
        _department = in.readParcelable(Department.class.getClassLoader());
    }

    public String getName() {
        return _name;
    }

    public Department getDepartment() {
        return _department;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeParcelable(_department, flags);
    }

    public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>() {
        public Provider createFromParcel(Parcel in) {
            return new Provider(in);
        }

        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };
}
