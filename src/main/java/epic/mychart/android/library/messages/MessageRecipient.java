package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class represents an individual who may be the receiver of a message
 */
public class MessageRecipient implements IParcelable, IProviderImageDataSource {
    public static final Parcelable.Creator<MessageRecipient> CREATOR = new Parcelable.Creator<MessageRecipient>() {
        @Override
        public MessageRecipient createFromParcel(Parcel in) {
            return new MessageRecipient(in);
        }

        @Override
        public MessageRecipient[] newArray(int size) {
            return new MessageRecipient[size];
        }
    };
    private String name;
    private String displayName;
    private String legalName;
    private String objectId = "";
    private boolean pcp;
    private OrganizationInfo organization;
    private String pcpType = "";
    private Date outOfContactEndDate;
    private MessageRecipientTemplate template;
    private boolean providerPhotoOnBlob;
    private String photoUrl;
    private String serId = "";

    public MessageRecipient() {
    }

    /**
     * Constructs a MessageRecipient from a Parcel
     */
    private MessageRecipient(Parcel p) {
        // Read order must match writeToParcel exactly: name, legalName, objectId, pcp, pcpType,
        // photoUrl, end-date millis, template name, serId, organization. Adding or moving a field
        // means changing both methods together. displayName and providerPhotoOnBlob are not
        // written, so after unparcelling they are null and false until rebuilt.
        name = p.readString();
        legalName = p.readString();
        objectId = p.readString();
        pcp = p.readInt() != 0;
        pcpType = p.readString();
        photoUrl = p.readString();

        // -1 is the marker writeToParcel uses for "no out-of-contact date", so a real date at
        // exactly -1 ms before the epoch would come back as null.
        long time = p.readLong();
        if (time != -1) {
            outOfContactEndDate = new Date(time);
        }
        // writeToParcel writes "" when template is null; valueOf("") throws
        // IllegalArgumentException, which is caught here so the null round-trips as null.
        try {
            template = MessageRecipientTemplate.valueOf(p.readString());
        } catch (IllegalArgumentException ex) {
            template = null;
        }
        serId = p.readString();
        organization = p.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    /**
     * legalName, serId, organization and displayName are not taken from the source, so serId stays
     * "" and getProviderID returns "" for recipients built this way.
     */
    public MessageRecipient(IMessagingComponentAPI.IMessageProvider source) {
        name = source.getName();
        objectId = source.getId();
        pcp = source.isPcp();
        pcpType = source.getPcpType();
        outOfContactEndDate = source.getOutOfContactEndDate();
        template = MessageRecipientTemplate.UNKNOWN;
        photoUrl = source.getPhotoUrl();
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(legalName);
        out.writeString(objectId);
        out.writeInt(pcp ? 1 : 0);
        out.writeString(pcpType);
        // A null photoUrl is written as "", so after unparcelling getPhotoUrl returns "" rather
        // than null.
        out.writeString(photoUrl == null ? "" : photoUrl);
        out.writeLong(outOfContactEndDate == null ? -1 : outOfContactEndDate.getTime());
        out.writeString(template != null ? template.name() : "");
        out.writeString(serId);
        out.writeParcelable(organization, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String start) throws IOException, XmlPullParserException {
        int event = xpp.next();

        // Defaults to UNKNOWN before parsing so a recipient whose XML has no reciptemplate element
        // still gets a non-null template for formatDisplayName's switch.
        template = MessageRecipientTemplate.UNKNOWN;

        // Parse the recipient information
        while ((XmlUtils.shouldContinue(xpp, event, start))) {
            // Start tags
            if (event == XmlPullParser.START_TAG) {
                // Element names are lower-cased with a fixed locale so matching is
                // case-insensitive and does not vary with the device locale. Unrecognised elements
                // fall through the switch and are skipped.
                String information = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));

                switch (information) {
                    case "name":
                        setName(xpp.nextText());
                        break;
                    case "legalname":
                        setLegalName(xpp.nextText());
                        break;
                    case "objectid":
                        setObjectId(xpp.nextText());
                        break;
                    case "ispcp":
                        // Boolean.valueOf is true only for "true", ignoring case; any other text,
                        // including an empty element, gives false.
                        setPcp(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "pcptype":
                        setPcpType(xpp.nextText());
                        break;
                    case "oocenddate":
                        setOutOfContactEndDate(DateUtil.parseServerDate(xpp.nextText()));
                        break;
                    case "reciptemplate":
                        setTemplate(xpp.nextText());
                        break;
                    case "hasproviderphotoonblob":
                        providerPhotoOnBlob = Boolean.valueOf(xpp.nextText());
                        break;
                    case "photourl":
                    // Both element names fill the same field; if both appear, the later one wins.
                    // The value is trimmed, unlike the other text fields.
                    case "providerphotourl":
                        photoUrl = xpp.nextText().trim();
                        break;
                    case "serid":
                        serId = xpp.nextText();
                        break;
                }
            }
            // Get the next element
            event = xpp.next();
        }
    }

    /**
     * Returns the name of the MessageRecipient
     *
     * @return the name of the MessageRecipient
     */
    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the legal name of the MessageRecipient
     *
     * @return the legal name of the MessageRecipient
     */
    public String getLegalName() {
        return legalName;
    }

    private void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    /**
     * Returns the object id of the MessageRecipient
     *
     * @return the object id of the MessageRecipient
     */
    public String getObjectId() {
        return objectId;
    }

    private void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Returns whether the MessageRecipient is the patient's primary care provider
     *
     * @return whether the MessageRecipient is the patient's primary care provider
     */
    private boolean isPcp() {
        return pcp;
    }

    private void setPcp(boolean pcp) {
        this.pcp = pcp;
    }

    private void setPcpType(String pcpType) {
        this.pcpType = pcpType;
    }

    /**
     * Returns the end date of the out of contact period (if it exists)
     *
     * @return the end date of the out of contact period
     */
    private Date getOutOfContactEndDate() {
        return outOfContactEndDate;
    }

    private void setOutOfContactEndDate(Date date) {
        outOfContactEndDate = date;
    }

    private void setTemplate(String template) {
        // Only the two exact server strings map to LIST and OFFICE; any other value, with any
        // difference in case, becomes UNKNOWN. A null argument would throw, since switch on a
        // String calls hashCode.
        switch (template) {
            case "WPMessageRecipientTemplateList":
                this.template = MessageRecipientTemplate.LIST;
                break;
            case "WPMessageRecipientTemplateOffice":
                this.template = MessageRecipientTemplate.OFFICE;
                break;
            default:
                this.template = MessageRecipientTemplate.UNKNOWN;
                break;
        }
    }

    /**
     * Returns the {@link MessageRecipientTemplate} associated with this recipient
     *
     * @return the {@link MessageRecipientTemplate} associated with this recipient
     */
    private MessageRecipientTemplate getTemplate() {
        return template;
    }

    /**
     * Constructs and stores the display name for the MessageRecipient
     *
     * @param context The context being worked in
     */
    public void buildDisplayName(Context context) {
        displayName = formatDisplayName(context);
    }

    /**
     * Constructs the display name for the MessageRecipient
     *
     * @param context The context being worked from
     * @return The display name of the MessageRecipient
     */
    public String formatDisplayName(Context context) {
        // [Name]
        String realName = getName();

        // PCP [Name]
        if (isPcp()) {
            realName = String.format(context.getString(R.string.wp_compose_templatepcp), realName, CustomStrings.getStringValue(context, CustomStrings.StringType.PCP_INDICATOR));
        }

        // Office [Name]
        // List [Name]
        // [Name]
        switch (getTemplate()) {
            case OFFICE:
                realName = String.format(context.getString(R.string.wp_compose_templateoffice), realName);
                break;
            case LIST:
                realName = String.format(context.getString(R.string.wp_compose_templatelist), realName);
                break;
        }

        // [Name] (Out until [Date])
        if (getOutOfContactEndDate() != null) {
            realName = String.format(context.getString(R.string.wp_compose_ooctemplate), realName, DateUtil.formatDateOfType(context, getOutOfContactEndDate(), DateUtil.DateFormatType.DATE));
        }

        return realName;
    }

    /**
     * Returns the display name of this recipient
     *
     * @return The display name of this recipient
     */
    public String getDisplayName() {
        // Falls back to the raw name when buildDisplayName has not been called or produced an
        // empty string.
        if (!TextUtil.isEmpty(displayName)) {
            return displayName;
        }
        return getName();
    }

    /**
     * Checks whether the "|"-separated object id of {@code messageRecipient} contains an
     * "s [id]" entry matching this recipient's object id
     *
     * @param messageRecipient The object to check against
     * @return True if a matching entry is found, false otherwise
     */
    public boolean hasMatchingObjectId(MessageRecipient messageRecipient) {
        boolean result = false;
        String[] parts = messageRecipient.getObjectId().split("\\|");
        // Scans from the end, but stops at the first match, so the direction does not change the
        // result.
        for (int i = parts.length - 1; i >= 0; i--) {
            String[] subParts = parts[i].split("\\s+");
            if (subParts.length == 2
                    && subParts[0].equalsIgnoreCase("s")
                    && subParts[1].equals(objectId)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Sets OrganizationInfo information for this recipient
     */
    public void setOrganization(OrganizationInfo organizationInfo) {
        organization = organizationInfo;
    }

    @Override
    public OrganizationInfo getOrganization() {
        return organization;
    }

    /**
     * Returns the photo's url
     *
     * @return The photo's url
     */
    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getImageURL() {
        return getPhotoUrl();
    }

    @Override
    public boolean hasImageOnBlob() {
        return providerPhotoOnBlob;
    }

    /**
     * Returns the recipient's ser id
     *
     * @return The recipient's ser id
     */
    public String getSerId() {
        return serId;
    }

    @Override
    public String getProviderID() {
        // Trimmed, with "" in place of null, so image lookups get a consistent id; a null serId
        // can only come from unparcelling.
        return TextUtil.trimOrEmpty(getSerId());
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    /**
     * The type of layout to give to a recipient in the recipient list
     */
    public enum MessageRecipientTemplate {
        UNKNOWN, OFFICE, LIST
    }
}
