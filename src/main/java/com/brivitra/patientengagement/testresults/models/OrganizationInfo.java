/*
 * Describes the organization a result comes from. Gson fills it from JSON, it is passed between
 * Android components as a Parcelable, and it answers the IOrganizationInfo getters.
 * toPEOrganizationInfo copies it into the core PEOrganizationInfo model. The parcel order is name,
 * external flag as "TRUE"/"FALSE", ID, logo URL, link type, then the refresh date as epoch
 * milliseconds, with -1 standing for no date.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OrganizationInfo implements Parcelable, IOrganizationInfo {

    @SerializedName("IsExternal")
    private final boolean _external;
    @SerializedName("OrganizationName")
    private final String _organizationName;
    @SerializedName("OrganizationID")
    private final String _organizationID;
    @SerializedName("LogoUrl")
    private final String _logoUrl;
    @SerializedName("OrganizationLinkType")
    private final int _organizationLinkType;
    @SerializedName("LastRefreshDate")
    private final Date _lastRefreshDate;

    /**
     * This constructor always sets the link type to 0 and leaves the refresh date null.
     */
    public OrganizationInfo(boolean anExternal, String organizationName, String organizationID, String logoUrl) {
        _external = anExternal;
        _organizationName = organizationName;
        _organizationID = organizationID;
        _logoUrl = logoUrl;
        _organizationLinkType = 0;
        _lastRefreshDate = null;
    }

    /**
     * The read order must match writeToParcel exactly. Note that the name comes before the
     * external flag here, which differs from the order of the field declarations.
     */
    public OrganizationInfo(Parcel in) {
        _organizationName = in.readString();
        _external = "TRUE".equals(in.readString());
        _organizationID = in.readString();
        _logoUrl = in.readString();
        _organizationLinkType = in.readInt();
        // writeToParcel writes -1 when the date is null, so reading -1 restores null instead of
        // creating a Date.
        long epochValue = in.readLong();
        if(epochValue != -1) {
            _lastRefreshDate = new Date(epochValue);
        } else {
            _lastRefreshDate = null;
        }
    }

    public static final Parcelable.Creator<OrganizationInfo> CREATOR = new Parcelable.Creator<OrganizationInfo>() {
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };

    /**
     * The link status passed in comes from getLinkStatus, which is always 0 in this class. All
     * other values are copied straight from the fields.
     */
    public PEOrganizationInfo toPEOrganizationInfo() {
        return new PEOrganizationInfo(_organizationID, _organizationName, _logoUrl, getLinkStatus(), _external,
                _organizationLinkType, _lastRefreshDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Date getLastRefreshDate() {
        return _lastRefreshDate;
    }

    @Override
    public int getLinkStatus() {
        // Always returns a default value
        return 0;
    }

    @Override
    public String getLogoUrl() {
        return _logoUrl;
    }

    @Override
    public String getOrganizationID() {
        return _organizationID;
    }

    @Override
    public int getOrganizationLinkType() {
        return _organizationLinkType;
    }

    @Override
    public String getOrganizationName() {
        return _organizationName;
    }

    /**
     * This type never has payer data, so both payer getters return null.
     */
    @Override
    public String getPayerName() {
        return null;
    }

    @Override
    public byte[] getPayerLogoData() {
        return null;
    }

    @Override
    public boolean isExternal() {
        return _external;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_organizationName);
        out.writeString(_external ? "TRUE" : "FALSE");
        out.writeString(_organizationID);
        out.writeString(_logoUrl);
        out.writeInt(_organizationLinkType);
        // A null date is written as the -1 sentinel that the Parcel constructor checks for.
        out.writeLong(_lastRefreshDate == null ? -1 : _lastRefreshDate.getTime());
    }
}
