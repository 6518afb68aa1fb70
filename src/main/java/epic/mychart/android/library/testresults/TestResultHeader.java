package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base data for a test result, parsed from XML and passed between components as a Parcelable.
 */
public class TestResultHeader implements IParcelable, IProviderImageDataSource {

    private String objectId;
    private String name;
    private String dat;
    private String orderedBy;
    private boolean abnormal;
    private boolean resultTimeNull;
    private String status;
    private OrganizationInfo organization;
    private Date resultDate;
    private boolean hideDetails;
    private boolean read;
    protected String previewBody;
    protected String previewName;
    protected String previewProviderPhotoUrl;
    private String previewProviderId;
    private boolean imageOnBlob;

    /**
     * Gets the DAT for the test result.
     *
     * @return
     */
    public String getDat() {
        return dat;
    }

    /**
     * Returns true if the result time is null.
     *
     * @return
     */
    public boolean isResultTimeNull() {
        return resultTimeNull;
    }

    /**
     * Gets the name for the test result.
     *
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the objectId for the test result.
     *
     * @return
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * Gets the name of the test result order author.
     *
     * @return
     */
    public String getOrderedBy() {
        return orderedBy;
    }

    /**
     * Sets the preview body.
     *
     * @param previewBody
     */
    public void setPreviewBody(String previewBody) {
        this.previewBody = previewBody;
    }

    /**
     * Returns the result date for the test result.
     *
     * @return
     */
    public Date getResultDate() {
        return resultDate;
    }

    /**
     * Gets the status for the test result.
     *
     * @return
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the status of the test result.
     *
     * @param status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    private void setPreviewProviderId(String providerId) {
        previewProviderId = providerId;
    }

    /**
     * Sets the DAT of the test result.
     *
     * @param dat
     */
    public void setDat(String dat) {
        this.dat = dat;
    }

    /**
     * Sets the preview provider photo URL.
     *
     * @param url
     */
    public void setPreviewProviderPhotoUrl(String url) {
        previewProviderPhotoUrl = url;
    }

    /**
     * Sets the result name.
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the objectId for the test result.
     *
     * @param objectId
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Sets the name of the test result order author.
     *
     * @param orderedBy
     */
    public void setOrderedBy(String orderedBy) {
        this.orderedBy = orderedBy;
    }

    /**
     * Gets the organization information for the test result.
     *
     * @return
     */
    @Override
    public OrganizationInfo getOrganization() {
        return organization;
    }

    @Override
    public String getImageURL() {
        return previewProviderPhotoUrl;
    }

    @Override
    public String getProviderID() {
        // The raw id goes through TextUtil.formatId before it is handed out; isProviderIdEncrypted
        // reports it as not encrypted.
        return TextUtil.formatId(previewProviderId);
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    @Override
    public boolean hasImageOnBlob() {
        return imageOnBlob;
    }

    /**
     * Sets the preview title.
     *
     * @param name
     */
    public void setPreviewName(String name) {
        previewName = name;
    }

    /**
     * Returns true if details should be hidden.
     *
     * @return
     */
    public boolean isHideDetails() {
        return hideDetails;
    }

    /**
     * The result's id, as the detail screen takes it (the same value as getObjectId()).
     */
    public String getId() {
        return objectId;
    }

    /**
     * Whether the result's details are withheld from the patient; such a result never opens its
     * detail screen.
     */
    public boolean isRestricted() {
        return hideDetails;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    /**
     * Creates a blank TestResultHeader.
     */
    public TestResultHeader() {
        // organization starts non-null so parseXml can fill it in place.
        organization = new OrganizationInfo();
    }

    public TestResultHeader(Parcel in) {
        // The fields are read back in the same order writeToParcel writes them; both methods must
        // change together.
        super();

        boolean[] booleans = new boolean[5];

        objectId = in.readString();
        name = in.readString();
        dat = in.readString();
        orderedBy = in.readString();
        status = in.readString();

        // Five flags, in the same order as the array written in writeToParcel.
        in.readBooleanArray(booleans); // booleans must be read in the same order they were saved in
        abnormal = booleans[0];
        resultTimeNull = booleans[1];
        read = booleans[2];
        imageOnBlob = booleans[3];
        hideDetails = booleans[4];

        long resultTimeUtc = in.readLong();
        // -1 marks a null resultDate; a stored value of exactly -1 milliseconds would also come
        // back as null.
        if (resultTimeUtc != -1) {
            resultDate = new Date(resultTimeUtc);
        }

        previewBody = in.readString();
        previewName = in.readString();
        previewProviderPhotoUrl = in.readString();
        previewProviderId = in.readString();
        // OrganizationInfo may be null after reading if a null was written, unlike the
        // constructor's non-null default.
        organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(objectId);
        out.writeString(name);
        out.writeString(dat);
        out.writeString(orderedBy);
        out.writeString(status);

        boolean[] booleans = new boolean[5];
        booleans[0] = abnormal;
        booleans[1] = resultTimeNull;
        booleans[2] = read;
        booleans[3] = imageOnBlob;
        booleans[4] = hideDetails;
        out.writeBooleanArray(booleans);

        // A null date is written as -1, which the Parcel constructor turns back into null.
        long resultTimeUtc = resultDate == null ? -1 : resultDate.getTime();
        out.writeLong(resultTimeUtc);

        out.writeString(previewBody);
        out.writeString(previewName);
        out.writeString(previewProviderPhotoUrl);
        out.writeString(previewProviderId);
        out.writeParcelable(organization, flags);
    }

    public static final Parcelable.Creator<TestResultHeader> CREATOR = new Parcelable.Creator<TestResultHeader>() {
        @Override
        public TestResultHeader createFromParcel(Parcel parcel) {
            return new TestResultHeader(parcel);
        }

        @Override
        public TestResultHeader[] newArray(int i) {
            return new TestResultHeader[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parseXml(XmlPullParser parser, String startTag)
            throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, startTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlUtils.currentLocalName(parser);
                if (tag.equalsIgnoreCase("Name")) {
                    setName(parser.nextText());
                } else if (tag.equalsIgnoreCase("ObjectID")) {
                    setObjectId(parser.nextText());
                } else if (tag.equalsIgnoreCase("DAT")) {
                    setDat(parser.nextText());
                } else if (tag.equalsIgnoreCase("IsAbnormal")) {
                    setAbnormal(Boolean.valueOf(parser.nextText()));
                } else if (tag.equalsIgnoreCase("IsResultTimeNull")) {
                    setResultTimeNull(Boolean.valueOf(parser.nextText()));
                } else if (tag.equalsIgnoreCase("OrderedBy")) {
                    setOrderedBy(parser.nextText());
                } else if (tag.equalsIgnoreCase("PreviewBody")) {
                    setPreviewBody(parser.nextText());
                } else if (tag.equalsIgnoreCase("PreviewName")) {
                    setPreviewName(parser.nextText());
                } else if (tag.equalsIgnoreCase("PreviewProviderPhotoURL")) {
                    setPreviewProviderPhotoUrl(parser.nextText());
                } else if (tag.equalsIgnoreCase("PreviewProviderID")) {
                    setPreviewProviderId(parser.nextText());
                } else if (tag.equalsIgnoreCase("HasPreviewProviderPhotoOnBlob")) {
                    setImageOnBlob(Boolean.valueOf(parser.nextText()));
                } else if (tag.equalsIgnoreCase("Read")) {
                    setRead(Boolean.valueOf(parser.nextText()));
                } else if (tag.equalsIgnoreCase("ResultDate")) {
                    setResultDate(DateUtil.parseIsoDate(parser.nextText()));
                } else if (tag.equalsIgnoreCase("Status")) {
                    setStatus(parser.nextText());
                } else if (tag.equalsIgnoreCase("Organization")) {
                    // Parses into the current organization object, then reassigns it so a subclass
                    // override of setOrganization still runs.
                    organization.parseXml(parser, "Organization");
                    setOrganization(organization);
                } else if (tag.equalsIgnoreCase("HideDetails")) {
                    setHideDetails(Boolean.valueOf(parser.nextText()));
                }
            }
            eventType = parser.next();
        }
    }

    public void setAbnormal(boolean abnormal) {
        this.abnormal = abnormal;
    }

    public void setResultTimeNull(boolean resultTimeNull) {
        this.resultTimeNull = resultTimeNull;
    }

    public void setHideDetails(boolean hideDetails) {
        this.hideDetails = hideDetails;
    }

    /**
     * Sets whether the test result has been read.
     *
     * @param read
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    private void setImageOnBlob(boolean imageOnBlob) {
        this.imageOnBlob = imageOnBlob;
    }

    /**
     * Sets the result date.
     *
     * @param date
     */
    public void setResultDate(Date date) {
        this.resultDate = date;
    }

    /**
     * Sets the organization information for the test result.
     *
     * @param organization
     */
    public void setOrganization(OrganizationInfo organization) {
        this.organization = organization;
    }
}
