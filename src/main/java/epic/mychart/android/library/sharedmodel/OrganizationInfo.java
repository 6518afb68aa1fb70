/*
 * Models a healthcare organization that can be filled in several ways: from XML, from another
 * IOrganizationInfo, from a caret-separated string, from a Parcel, or by Gson through the
 * SerializedName keys. It exposes the result through IOrganizationInfo and
 * ICacheableImageDataSource. The link status and the organization link type are kept as enums.
 * They are converted to and from ints at every boundary: the copy constructor, the caret format,
 * the XML parser and the Parcel pair. writeToParcel and the Parcel constructor share a fixed field
 * order, so a change to either one must be made in both.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class for storing organization information
 */
public class OrganizationInfo implements IParcelable, ICacheableImageDataSource, IOrganizationInfo {

    @SerializedName("OrganizationID")
    private String _organizationID = "";
    @SerializedName("OrganizationName")
    private String _organizationName = "";
    /**
     * This field has no SerializedName, so Gson maps it only by its own field name. The same holds
     * for lastRefreshDate.
     */
    private CommunityUtil.CommunityLinkStatus linkStatus = CommunityUtil.CommunityLinkStatus.Blank;
    @SerializedName("LogoUrl")
    private String _imageUrl = "";
    @SerializedName("IsExternal")
    private boolean _external;
    /**
     * Starts as Undefined; getOrganizationLinkType repairs a null here, and writeToParcel
     * reads it through that getter.
     */
    private PEOrganizationInfo.OrganizationLinkType organizationLinkType = PEOrganizationInfo.OrganizationLinkType.Undefined;
    private Date lastRefreshDate;

    public OrganizationInfo() {

    }

    public void setExternal(boolean external) {
        _external = external;
    }

    /**
     * Turns the wire integer into the enum. The XML parser and the Parcel constructor both store
     * the link type through this method.
     */
    public void setOrganizationLinkType(int organizationLinkType) {
        this.organizationLinkType = PEOrganizationInfo.OrganizationLinkType.getEnum(organizationLinkType);
    }

    public void setLastRefreshDate(Date lastRefreshDate) {
        this.lastRefreshDate = lastRefreshDate;
    }

    public Date getRefreshDate() {
        return lastRefreshDate;
    }

    //region XML Parsing
    @Override
    public void parseXml(XmlPullParser parser, String endNode) throws IOException, XmlPullParserException {
        // Reads events until XmlUtils.shouldContinue stops at endNode. Each recognised start tag
        // consumes its text, and tags that are not listed are skipped.
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, endNode)) {
            if (event == XmlPullParser.START_TAG) {
                // Tag names are lower-cased with US rules, so "OrganizationName" and
                // "ORGANIZATIONNAME" both match the same case.
                switch (TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser))) {
                    case "organizationname":
                        this.setOrganizationName(parser.nextText());
                        break;
                    case "organizationid":
                        this.setOrganizationID(parser.nextText());
                        break;
                    case "organizationlinktype":
                        try {
                            // Text that is not an integer, such as "" or "abc", makes parseInt
                            // throw, and the catch then stores link type code 0.
                            this.setOrganizationLinkType(Integer.parseInt(parser.nextText()));
                        } catch (Exception ex) {
                            this.setOrganizationLinkType(0);
                        }
                        break;
                    case "logourl":
                        this.setImageUrl(parser.nextText());
                        break;
                    case "isexternal":
                        // Boolean.valueOf gives true only for "true" in any letter case, so "1" or
                        // "yes" leave the organization internal.
                        this.setExternalFromText(parser.nextText());
                        break;
                    case "lastrefreshdate":
                        setLastRefreshDate(DateUtil.parseServerDate(parser.nextText()));
                        break;
                }
            }
            event = parser.next();
        }
    }
    //endregion

    public OrganizationInfo(IOrganizationInfo organization)
    {
        _organizationID = organization.getOrganizationID();
        _organizationName = organization.getOrganizationName();
        linkStatus = CommunityUtil.CommunityLinkStatus.getEnum(organization.getLinkStatus());
        _imageUrl = organization.getLogoUrl();
        _external = organization.isExternal();
        organizationLinkType = PEOrganizationInfo.OrganizationLinkType.getEnum(organization.getOrganizationLinkType());
        lastRefreshDate = organization.getLastRefreshDate();
    }

    public void setImageUrl(String url) {
        _imageUrl = url;
    }

    public OrganizationInfo(boolean isExternal) {
        this._external = isExternal;
    }

    public OrganizationInfo(@Nullable final String organizationID, @Nullable final String organizationName, final boolean isExternal) {
        this._organizationID = organizationID;
        this._organizationName = organizationName;
        this._external = isExternal;
    }
    public OrganizationInfo(String physicianInfoString)
    {
        if(physicianInfoString != null) {
            // For example, "12^Clinic^2^" splits into four parts with an empty icon URI. Without
            // the -1 limit, the trailing empty part would be dropped, leaving three parts, and the
            // string would be rejected.
            String[] orgParts = physicianInfoString.split("\\^", -1); // Pass in negative 1 to keep trailing blank strings
            // A null string or any other part count leaves the defaults: empty strings, a Blank
            // link status and not external.
            if (orgParts.length == 4) // Format is [ID]^[Name]^[LinkEnum]^[IconURI]
            {
                this._organizationID = orgParts[0];
                this._organizationName = orgParts[1];
                // A non-numeric third part makes parseInt throw NumberFormatException, which
                // propagates out of this constructor.
                this.linkStatus = CommunityUtil.CommunityLinkStatus.getEnum(Integer.parseInt(orgParts[2]));
                this._imageUrl = orgParts[3];
                // Organizations built from this caret format are always marked external.
                this._external = true;
            }
        }
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them: ID, name, external flag, image
     * URL, link status, link type, refresh time.
     */
    public OrganizationInfo(Parcel in)
    {
        // Android's readBooleanArray needs the array length to match the written length, which is
        // one.
        boolean[] boolArray = new boolean[1];
        this._organizationID = in.readString();
        this._organizationName = in.readString();
        in.readBooleanArray(boolArray);
        this._external = boolArray[0];
        this._imageUrl = in.readString();
        this.linkStatus = CommunityUtil.CommunityLinkStatus.getEnum(in.readInt());
        setOrganizationLinkType(in.readInt());
        long time = in.readLong();
        // -1 is the marker writeToParcel uses for a missing date, so the field stays null in that
        // case.
        if (time != -1) {
            this.lastRefreshDate = new Date(time);
        }
    }

    public void setExternalFromText(String isExternal)
    {
        _external = Boolean.valueOf(isExternal);
    }

    public void setOrganizationID(String _organizationID) {
        this._organizationID = _organizationID;
    }

    public void setOrganizationName(String _organizationName) {
        this._organizationName = _organizationName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getImageURL() {
        return _imageUrl;
    }

    @Override
    public Date getLastRefreshDate() {
        // Returns null whatever lastRefreshDate holds. The stored date is available through
        // getRefreshDate.
        return null; //not implemented
    }

    @Override
    public int getLinkStatus() {
        return linkStatus.getValue();
    }

    @Override
    public String getLogoUrl() {
        return _imageUrl;
    }

    @Override
    public String getOrganizationID() {
        return _organizationID;
    }

    @Override
    public int getOrganizationLinkType() {
        if(organizationLinkType == null){
            organizationLinkType = PEOrganizationInfo.OrganizationLinkType.Undefined;
        }

        return organizationLinkType.getValue();
    }

    @Override
    public String getOrganizationName() {
        return _organizationName;
    }

    @Override
    public byte[] getPayerLogoData() {
        return null; //not implemented
    }

    @Override
    public String getPayerName() {
        return null; //not implemented
    }

    @Override
    public boolean isExternal() {
        return _external;
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel. It hands each
     * Parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<OrganizationInfo> CREATOR
            = new Parcelable.Creator<OrganizationInfo>() {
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
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this._organizationID);
        out.writeString(this._organizationName);
        boolean[] boolArray = { this._external };
        out.writeBooleanArray(boolArray);
        out.writeString(this._imageUrl);
        // A null status is written as Blank's value, so the reader always finds an int at this
        // position.
        if(this.linkStatus != null) {
            out.writeInt(this.linkStatus.getValue());
        } else {
            out.writeInt(CommunityUtil.CommunityLinkStatus.Blank.getValue());
        }
        // This goes through the getter so that a null link type is written as Undefined's value.
        out.writeInt(getOrganizationLinkType());
        // A missing date becomes -1, which the Parcel constructor turns back into null.
        out.writeLong(lastRefreshDate == null ? -1 : lastRefreshDate.getTime());
    }

}
