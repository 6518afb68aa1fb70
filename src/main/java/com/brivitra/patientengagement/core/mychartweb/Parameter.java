/*
 * An immutable name and value pair that Gson maps to the Name and Value keys and that can also
 * travel in a Parcel. GetLoginTokenResponse holds a list of these and URI-encodes each name and
 * value into the SSO POST body.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A name and value pair sent to the server with a web session request, or returned by it.
 */
public class Parameter implements Parcelable {
    @SerializedName("Name")
    private final String _name;
    @SerializedName("Value")
    private final String _value;

    public Parameter(String name, String value) {
        _name = name;
        _value = value;
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }

    protected Parameter(Parcel in) {
        // Reads name then value, the order writeToParcel writes them; either one may be null,
        // since writeString and readString carry null.
        _name = in.readString();
        _value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeString(_value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
