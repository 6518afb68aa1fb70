/*
 * Carries an organization's ID, name and external flag, filled by Gson from JSON, copied from an
 * IOrganizationInfo, or rebuilt from a Parcel. Parcelling writes and reads the three values in one
 * fixed order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

public class OrganizationInfo implements Parcelable {
    @SerializedName("IsExternal")
    private boolean _external;

    @SerializedName("OrganizationName")
    private String _organizationName;

    @SerializedName("OrganizationID")
    private String _organizationID;

    public OrganizationInfo() {
    }

    /**
     * Copies the three values once, at construction time; a null organization throws
     * NullPointerException on the first call.
     */
    public OrganizationInfo(IOrganizationInfo organization) {
        _external = organization.isExternal();
        _organizationName = organization.getOrganizationName();
        _organizationID = organization.getOrganizationID();
    }

    /**
     * Reads the name, then the external flag, then the organization ID, matching the order in
     * writeToParcel.
     */
    public OrganizationInfo(Parcel source) {
        _organizationName = source.readString();
        // The flag travels as a one-element boolean array, and readBooleanArray fills it in place,
        // so its length must equal the length that was written.
        boolean[] isExternal = new boolean[1];
        source.readBooleanArray(isExternal);
        _external = isExternal[0];
        _organizationID = source.readString();
    }

    public String getOrganizationID() {
        return _organizationID;
    }

    /**
     * Autoboxes the primitive field, so the returned Boolean is never null.
     */
    public Boolean getExternal() {
        return _external;
    }

    public static final Creator<OrganizationInfo> CREATOR = new Creator<OrganizationInfo>() {
        public OrganizationInfo createFromParcel(Parcel source) {
            return new OrganizationInfo(source);
        }

        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must stay name, then flag, then ID, to match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_organizationName);
        parcel.writeBooleanArray(new boolean[]{_external});
        parcel.writeString(_organizationID);
    }
}
