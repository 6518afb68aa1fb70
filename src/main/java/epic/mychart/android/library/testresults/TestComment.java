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
 * A comment within a TestResult.
 */
public class TestComment implements IParcelable, IProviderImageDataSource {

    private String text;
    private String viewedBy;
    private Date viewedDate;
    private Date date;
    private String providerName;
    private String providerPhotoUrl;
    private String providerId;
    private OrganizationInfo organization;
    private boolean imageOnBlob;

    /**
     * Sets the date the comment was made. (Don't confuse with `viewedDate`)
     *
     * @param date  The date to set.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Gets when the comment was viewed by the patient.
     *
     * @return      The date the comment was viewed.
     */
    public Date getViewedDate() {
        return viewedDate;
    }

    /**
     * Sets when the comment was viewed by the patient.
     *
     * @param viewedDate    When the comment was viewed.
     */
    public void setViewedDate(Date viewedDate) {
        this.viewedDate = viewedDate;
    }

    /**
     * Gets the url for the provider's photo.
     *
     * @return      The url.
     */
    public String getProviderPhotoUrl() {
        return providerPhotoUrl;
    }

    /**
     * Sets the url for the provider's photo.
     *
     * @param providerPhotoUrl      The url.
     */
    public void setProviderPhotoUrl(String providerPhotoUrl) {
        this.providerPhotoUrl = providerPhotoUrl;
    }

    /**
     * Gets the provider's name.
     *
     * @return      The name.
     */
    public String getProviderName() {
        return providerName;
    }

    /**
     * Sets the provider's name.
     *
     * @param providerName      The name.
     */
    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    /**
     * Gets the text of the comment.
     *
     * @return      The text.
     */
    public String getText() {
        // Throws NullPointerException when no text was ever set, as in a comment parsed without a
        // Text tag.
        return text.trim();
    }

    /**
     * Sets the text of the comment.
     *
     * @param text      The text.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets who viewed the comment.
     *
     * @param viewedBy      Who viewed the comment.
     */
    public void setViewedBy(String viewedBy) {
        this.viewedBy = viewedBy;
    }

    /**
     * Empty constructor.
     */
    public TestComment() {
        //Default constructor
    }

    /**
     * This Creator is the static CREATOR field that the framework finds by reflection; the
     * instance field creator refers to it.
     */
    public static final Parcelable.Creator<TestComment> CREATOR = new Parcelable.Creator<TestComment>() {
        public TestComment createFromParcel(Parcel in) {
            return new TestComment(in);
        }

        public TestComment[] newArray(int size) {
            return new TestComment[size];
        }
    };
    public Parcelable.Creator creator = CREATOR;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // -1 stands for a null date; the constructor below reads it back as null.
        out.writeLong(date == null ? -1 : date.getTime());
        out.writeString(providerName);
        out.writeString(providerPhotoUrl);
        out.writeString(text);
        out.writeString(viewedBy);
        out.writeLong(viewedDate != null ? viewedDate.getTime() : -1);
        // providerId and imageOnBlob are written so they survive a parcel round trip.
        out.writeString(providerId);
        out.writeByte((byte) (imageOnBlob ? 1 : 0));
        out.writeParcelable(organization, flags);
    }

    /**
     * Reads in the same order as writeToParcel; a change to one needs the same change to the
     * other.
     */
    public TestComment(Parcel in) {
        long longDate = in.readLong();
        // A real timestamp of -1 ms would come back as null.
        if (longDate != -1) date = new Date(longDate);
        providerName = in.readString();
        providerPhotoUrl = in.readString();
        text = in.readString();
        viewedBy = in.readString();
        long longViewedDate = in.readLong();
        if (longViewedDate != -1) viewedDate = new Date(longViewedDate);
        providerId = in.readString();
        imageOnBlob = in.readByte() != 0;
        organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    /**
     * Parses a TestComment from xml, using the TestComment factory.
     *
     * @param parser            The xml parser.
     * @param startingTagName   The name of the tag for which to add data.
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    @SuppressWarnings("QuestionableName")
    public void parseXml(XmlPullParser parser, String startingTagName) throws IOException, XmlPullParserException {
        int event = parser.next();

        while (XmlUtils.shouldContinue(parser, event, startingTagName)) {
            if (event == XmlPullParser.START_TAG) {
                String localName = XmlUtils.currentLocalName(parser);
                if (localName.equalsIgnoreCase("Date")) {
                    setDate(DateUtil.parseServerDate(parser.nextText()));
                } else if (localName.equalsIgnoreCase("ProviderName")) {
                    setProviderName(parser.nextText());
                } else if (localName.equalsIgnoreCase("ProviderPhotoURL")) {
                    setProviderPhotoUrl(parser.nextText());
                } else if (localName.equalsIgnoreCase("ProviderID")) {
                    setProviderId(parser.nextText());
                } else if (localName.equalsIgnoreCase("HasProviderPhotoOnBlob")) {
                    // Boolean.valueOf gives false for any text other than "true", ignoring case.
                    setImageOnBlob(Boolean.valueOf(parser.nextText()));
                } else if (localName.equalsIgnoreCase("Text")) {
                    // Carriage returns are stripped so the stored text holds only newline breaks.
                    setText(TextUtil.removeCarriageReturns(parser.nextText()));
                } else if (localName.equalsIgnoreCase("ViewedBy")) {
                    setViewedBy(parser.nextText());
                } else if (localName.equalsIgnoreCase("ViewedDate")) {
                    setViewedDate(DateUtil.parseServerDate(parser.nextText()));
                }

            }
            event = parser.next();
        }

    }

    @Override
    public boolean hasImageOnBlob() {
        return imageOnBlob;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    @Override
    public String getProviderID() {
        // Returns empty rather than null when no ProviderID tag was parsed.
        return TextUtil.trimOrEmpty(providerId);
    }

    @Override
    public String getImageURL() {
        return getProviderPhotoUrl();
    }

    @Override
    public OrganizationInfo getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationInfo org) {
        organization = org;
    }

    private void setImageOnBlob(boolean onBlob) {
        imageOnBlob = onBlob;
    }

    private void setProviderId(String providerId) {
        this.providerId = providerId;
    }
}
