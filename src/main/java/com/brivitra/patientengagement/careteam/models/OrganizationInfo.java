/*
 * Carries an organization's ID, name, logo URL and external flag, mapped from JSON keys by Gson,
 * and implements the shared organization interface. The string getters replace null with an empty
 * string, while link, payer and refresh members return fixed zero or null values. The same logo
 * URL also serves as the image address for image caching, and parceling writes and reads the four
 * fields in a fixed order.
 */
package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OrganizationInfo implements IOrganizationInfo , Parcelable, ICacheableImageDataSource {
    @SerializedName("OrganizationID")
    @Nullable
    private final String _organizationID;
    @SerializedName("IsExternal")
    private final boolean _isExternal;
    @SerializedName("OrganizationName")
    @Nullable
    private final String _organizationName;
    @SerializedName("LogoUrl")
    @Nullable
    private final String _logoURL;

    /**
     * Gives a placeholder organization: every string is empty and the external flag is false.
     */
    public OrganizationInfo() {
        this._organizationID = "";
        this._isExternal = false;
        this._organizationName = "";
        this._logoURL = "";
    }

    private OrganizationInfo(Parcel in) {
        _organizationID = in.readString();
        // The boolean travels as a byte, so 1 reads back as true and 0 as false.
        _isExternal = in.readByte() != 0;
        _organizationName = in.readString();
        _logoURL = in.readString();
    }

    @Override
    public String getOrganizationID() {
        // Callers always get a non-null ID, because a missing JSON value becomes "".
        return _organizationID != null ? _organizationID : "";
    }

    @Override
    public String getOrganizationName(){
        return _organizationName != null ? _organizationName : "";
    }

    @Override
    public String getLogoUrl() {
        return _logoURL != null ? _logoURL : "";
    }

    @Override
    public boolean isExternal() {
        return _isExternal;
    }

    /**
     * The link status and link type here are always 0, and the payer name, payer logo and refresh
     * date below are always null.
     */
    @Override
    public int getLinkStatus() {
        return 0;
    }

    @Override
    public int getOrganizationLinkType() {
        return 0;
    }

    @Override
    public String getPayerName() {
        return null;
    }

    @Override
    public byte[] getPayerLogoData() {
        return null;
    }

    @Override
    public Date getLastRefreshDate() {
        return null;
    }

    public static final Creator<OrganizationInfo> CREATOR = new Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor, or the values are read into the wrong
        // fields.
        dest.writeString(_organizationID);
        dest.writeByte((byte) (_isExternal ? 1 : 0));
        dest.writeString(_organizationName);
        dest.writeString(_logoURL);
    }

    @Override
    public String getImageURL() {
        return _logoURL;
    }
}
