package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * An organization info object contains the metadata of an organization.
 */
public class PEOrganizationInfo implements Parcelable, Serializable, IOrganizationInfo, ICacheableImageDataSource {
    /**
     * Maps the integer link type stored in the organization record to a named kind.
     */
    public enum OrganizationLinkType {
        Undefined(0),
        MyChart(1),
        Fhir(2),
        Dxr(3);

        private int mValue;
        OrganizationLinkType(int value) {
            mValue = value;
        }
        /**
         * Linear scan; an unknown value yields Undefined instead of null, so callers need no null
         * check.
         */
        public static OrganizationLinkType getEnum(int value) {
            for (OrganizationLinkType linkType : OrganizationLinkType.values()) {
                if (linkType.getValue() == value) {
                    return linkType;
                }
            }
            return Undefined;
        }
        public int getValue() {
            return mValue;
        }
    }

    @SerializedName("IsExternal")
    private boolean _isExternal;

    @SerializedName("OrganizationID")
    private String _organizationId;

    @SerializedName("OrganizationName")
    private String _organizationName;

    @SerializedName("LogoUrl")
    private String _logoUrl;

    @SerializedName("LinkStatus")
    private int _linkStatus;

    @SerializedName("OrganizationLinkType")
    private int _organizationLinkType;

    @SerializedName("RefreshDate")
    private Date _refreshDate;

    /**
     * Not in the JSON or the parcel, so it stays null after Gson and Parcel restoring unless set
     * through a constructor.
     */
    @Nullable
    private byte[] _payerCvgLogoData;

    @Nullable
    private String _payerCvgName;

    /**
     * Also left out of the parcel; an instance rebuilt from a Parcel always reads false here.
     */
    private boolean _isPayviderPayer = false;

    /**
     * Regex form of the caret, because split takes a pattern and a bare caret would anchor to the
     * start.
     */
    private static final String COMMUNITY_LINK_STATUS_FIELD_DELIMITER = "\\^";

    /**
     * Deserialize a community link status string
     *
     * @param communityLinkStatus The caret-delimited string of ID, name, link status and logo URL.
     */
    public PEOrganizationInfo(String communityLinkStatus) {
        // A null input, or one with a field count other than four, leaves every field at its
        // default and isExternal false.
        if (communityLinkStatus != null) {
            // Limit -1 keeps trailing empty fields, so "1^Name^2^" still gives four parts with an
            // empty logo URL.
            String[] statusArray = communityLinkStatus.split(COMMUNITY_LINK_STATUS_FIELD_DELIMITER, -1);

            if (statusArray.length == 4) {
                _organizationId = statusArray[0];
                _organizationName = statusArray[1];
                // A non-numeric status throws NumberFormatException out of the constructor.
                _linkStatus = Integer.parseInt(statusArray[2]);
                _logoUrl = statusArray[3];
                _isExternal = true;
            }
        }
    }

    /**
     * Creates a new PEOrganizationInfo object with all default values.
     */
    public PEOrganizationInfo() {
        this("", "", "", 0, false);
    }

    /**
     * Creates a new PEOrganizationInfo from an OrganizationInfo.
     *
     * @param orgInfo The IOrganizationInfo object containing organization metadata.
     */
    public PEOrganizationInfo(IOrganizationInfo orgInfo) {
        // The payvider flag is not part of IOrganizationInfo, so the copy always starts with it
        // false.
        this(orgInfo.getOrganizationID(),
                orgInfo.getOrganizationName(),
                orgInfo.getLogoUrl(),
                orgInfo.getLinkStatus(),
                orgInfo.isExternal(),
                orgInfo.getOrganizationLinkType(),
                orgInfo.getLastRefreshDate(),
                false,
                orgInfo.getPayerLogoData(),
                orgInfo.getPayerName());
    }

    /**
     * Creates a new PEOrganizationInfo from its basic properties.
     *
     * @param organizationId   The organization lookup ID.
     * @param organizationName The organization's name.
     * @param logoUrl          The organization logo URL.
     * @param linkStatus       The organization link status.
     * @param isExternal       {@code True} if the organization is external.
     */
    public PEOrganizationInfo(String organizationId, String organizationName, String logoUrl, int linkStatus, boolean isExternal) {
        this(organizationId, organizationName, logoUrl, linkStatus, isExternal, 0, null);
    }

    /**
     * Creates a new PEOrganizationInfo from its basic properties.
     *
     * @param organizationId   The organization lookup ID.
     * @param organizationName The organization's name.
     * @param logoUrl          The organization logo URL.
     * @param linkStatus       The organization link status.
     * @param isExternal       {@code True} if the organization is external.
     * @param isPayviderPayer  {@code True} if this organization has a Payvider payer.
     */
    public PEOrganizationInfo(String organizationId, String organizationName, String logoUrl, int linkStatus, boolean isExternal, boolean isPayviderPayer) {
        this(organizationId, organizationName, logoUrl, linkStatus, isExternal, 0, null, isPayviderPayer, null, null);
    }

    /**
     * Creates a new PEOrganizationInfo from its basic properties.
     *
     * @param organizationId   The organization lookup ID.
     * @param organizationName The organization's name.
     * @param logoUrl          The organization logo URL.
     * @param linkStatus       The organization link status.
     * @param isExternal       {@code True} if the organization is external.
     * @param organizationLinkType The organization link type.
     * @param refreshDate The organization last refresh date.
     */
    public PEOrganizationInfo(String organizationId, String organizationName, String logoUrl, int linkStatus, boolean isExternal, int organizationLinkType, Date refreshDate) {
        this(organizationId, organizationName, logoUrl, linkStatus, isExternal, organizationLinkType, refreshDate, false, null, null);
    }

    /**
     * Creates a new PEOrganizationInfo from its basic properties.
     *
     * @param organizationId   The organization lookup ID.
     * @param organizationName The organization's name.
     * @param logoUrl          The organization logo URL.
     * @param linkStatus       The organization link status.
     * @param isExternal       {@code True} if the organization is external.
     * @param organizationLinkType The organization link type.
     * @param refreshDate The organization last refresh date.
     * @param isPayviderPayer {@code True} if this organization has a Payvider payer.
     * @param payerLogoData The image as a byte array for this organization's Payvider payer.
     * @param payerName The name of this organization's Payvider payer.
     */
    public PEOrganizationInfo(String organizationId, String organizationName, String logoUrl, int linkStatus, boolean isExternal, int organizationLinkType, Date refreshDate,
                                   boolean isPayviderPayer, @Nullable byte[] payerLogoData, @Nullable String payerName) {
        _organizationId = organizationId;
        _organizationName = organizationName;
        _logoUrl = logoUrl;
        _linkStatus = linkStatus;
        _isExternal = isExternal;
        _organizationLinkType = organizationLinkType;
        _refreshDate = refreshDate;
        _isPayviderPayer = isPayviderPayer;
        _payerCvgLogoData = payerLogoData;
        _payerCvgName = payerName;
    }

    @Override
    public boolean isExternal() {
        return _isExternal;
    }

    @NonNull
    @Override
    public String getOrganizationID() {
        return _organizationId;
    }

    @Override
    public String getOrganizationName() {
        return _organizationName;
    }

    @Override
    public String getLogoUrl() {
        return _logoUrl;
    }

    @Override
    public int getLinkStatus() { return _linkStatus; }

    @Override
    public int getOrganizationLinkType() { return _organizationLinkType; }

    @Override
    public Date getLastRefreshDate() {return _refreshDate;}

    public boolean getIsPayviderPayer() {return _isPayviderPayer;}

    @Nullable
    @Override
    public byte[] getPayerLogoData() {return _payerCvgLogoData;}

    @Nullable
    @Override
    public String getPayerName() {return _payerCvgName;}

    public void setIsPayviderPayer(boolean isPayviderPayer) {
        _isPayviderPayer = isPayviderPayer;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field. Payer data, payer name and the payvider flag are not
     * carried.
     */
    public PEOrganizationInfo(Parcel in) {
        _organizationId = in.readString();
        _organizationName = in.readString();
        _logoUrl = in.readString();
        _linkStatus = in.readInt();
        _isExternal = in.readInt() == 1;
        _organizationLinkType = in.readInt();

        // -1 stands for a null date, matching the write side; a real date at -1 ms would come back
        // as null.
        long dateInMilliseconds = in.readLong();
        if (dateInMilliseconds != -1) {
            _refreshDate = new Date(dateInMilliseconds);
        } else {
            _refreshDate = null;
        }
    }

    public static final Parcelable.Creator<PEOrganizationInfo> CREATOR = new Parcelable.Creator<PEOrganizationInfo>() {
        public PEOrganizationInfo createFromParcel(Parcel in) {
            return new PEOrganizationInfo(in);
        }

        public PEOrganizationInfo[] newArray(int size) {
            return new PEOrganizationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_organizationId);
        out.writeString(_organizationName);
        out.writeString(_logoUrl);
        out.writeInt(_linkStatus);
        out.writeInt(_isExternal ? 1 : 0);
        out.writeInt(_organizationLinkType);
        // Null date is written as -1 so the reader can restore null.
        out.writeLong(_refreshDate == null ? -1 : _refreshDate.getTime());
    }

    /**
     * The logo URL doubles as the key for the image cache.
     */
    @NonNull
    @Override
    public String getImageURL() {
        return _logoUrl;
    }
}
