package epic.mychart.android.library.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>Represents a campaign card displayed on the campaign screen.</p>
 */
@SuppressWarnings("MismatchedStringCase")
public class CampaignCard implements IParcelable, ICacheableImageDataSource {

    private String title = "";
    private String text = "";
    private String imageUrl = "";
    private String campaignId = "";
    private List<CampaignButton> buttons = new ArrayList<>();
    private boolean wasScheduled;
    private boolean wasRequested;
    /**
     * null means the action link has never been clicked.
     */
    private Date actionLinkLastClickedDate;

    /**
     * Creates a new CampaignCard.
     */
    public CampaignCard() {
    }

    /**
     * Reads a CampaignCard from a parcel.
     *
     * @param in The parcel to read from.
     */
    @SuppressWarnings("unchecked")
    public CampaignCard(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.imageUrl = in.readString();
        this.campaignId = in.readString();
        // The read order must match writeToParcel: four strings, the button list, two flags, then
        // the date.
        in.readList(this.buttons, CampaignButton.class.getClassLoader());
        // The array size must be 2 to match the array written in writeToParcel.
        boolean[] bools = new boolean[2];
        in.readBooleanArray(bools);
        this.wasScheduled = bools[0];
        this.wasRequested = bools[1];

        long date = in.readLong();
        // A zero or negative value, including the -1 sentinel, leaves the date null. This means a
        // date at or before the epoch also reads back as null.
        if (date > 0) {
            this.actionLinkLastClickedDate = new Date(date);
        }
    }

    /**
     * Returns the list of action and info buttons.
     *
     * @return A list of {@link CampaignButton} objects.
     */
    public List<CampaignButton> getButtons() {
        return buttons;
    }

    /**
     * @return The text of the campaign card.
     */
    public String getText() {
        return text;
    }

    /**
     * @return A COPPER campaign ID.
     */
    public String getCampaignId() {
        return campaignId;
    }

    /**
     * Returns the date and time the action hyperlink was last clicked/tapped by the user. If the action link has not been clicked/tapped before, this will return null.
     *
     * @return The last tap date, or null if the hyperlink has not been clicked.
     */
    public Date getActionLinkLastClickedDate() {
        return actionLinkLastClickedDate;
    }

    /**
     * @return The title of the campaign card.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return The URL of an image displayed with the campaign card.
     */
    @Override
    public String getImageURL() {
        return imageUrl;
    }

    /**
     * @return The action button, if one exists.
     */
    public CampaignButton getActionButton() {
        // Returns the first button whose action type is not NONE. A button with a null type also
        // counts, because null is not NONE.
        for (CampaignButton button : getButtons()) {
            if (button.getActionType() != CampaignButton.ActionButtonType.NONE) {
                return button;
            }
        }
        return null;
    }

    /**
     * @return TRUE if the action button is a webpage hyperlink that has been clicked. FALSE otherwise.
     */
    public boolean hasHyperlinkAction() {
        CampaignButton button = getActionButton();
        if (button == null) {
            return false;
        }

        // A null action type would throw here in the switch.
        switch (button.getActionType()) {
            case HYPERLINK:
                // The hyperlink counts as used only after a click date has been recorded.
                return getActionLinkLastClickedDate() != null;
            default:
                return false;
        }
    }

    /**
     * Returns true if the action button starts Scheduling and a visit was requested or scheduled, false otherwise.
     *
     * @return A boolean specifying whether the scheduling action has been used.
     */
    public boolean hasSchedulingAction() {
        CampaignButton button = getActionButton();
        if (button == null) {
            return false;
        }

        switch (button.getActionType()) {
            case SCHEDULING:
                return this.isRequested() || this.isScheduled();
            default:
                return false;
        }
    }

    /**
     * @return The "visit was scheduled" flag, used to determine if the visit was scheduled.
     */
    public boolean isScheduled() {
        return wasScheduled;
    }

    /**
     * @return The "visit was requested" flag, used to determine if a visit was requested.
     */
    public boolean isRequested() {
        return wasRequested;
    }

    /**
     * @return The button with {@link CampaignButton.InfoButtonType}, if one exists.
     */
    public CampaignButton getInfoButton() {
        for (CampaignButton button : getButtons()) {
            // Returns the first button whose info type is not NONE; a null type also matches.
            if (button.getInfoType() != CampaignButton.InfoButtonType.NONE) {
                return button;
            }
        }
        return null;
    }

    /**
     * @param text Represents the text of the campaign card.
     */
    private void setText(String text) {
        this.text = text;
    }

    /**
     * Sets the title of the campaign card.
     *
     * @param title The title of the campaign card.
     */
    private void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the URL of an image displayed with the campaign card.
     *
     * @param imageUrl The image URL.
     */
    private void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Sets a COPPER campaign ID.
     *
     * @param campaignId The campaign ID
     */
    private void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    /**
     * Sets the scheduled status of the campaign.
     *
     * @param wasScheduled The campaign's scheduled status.
     */
    public void setScheduled(boolean wasScheduled) {
        this.wasScheduled = wasScheduled;
    }

    /**
     * Sets the requested status of the campaign.
     *
     * @param wasRequested The campaign's requested status.
     */
    public void setRequested(boolean wasRequested) {
        this.wasRequested = wasRequested;
    }

    /**
     * Sets the date and time the action hyperlink was last clicked/tapped by the user.
     * A date of null represents the action hyperlink has not been clicked/tapped.
     *
     * @param actionLinkLastClickedDate The last tap date, or null if the hyperlink has not been clicked.
     */
    public void setActionLinkLastClickedDate(Date actionLinkLastClickedDate) {
        this.actionLinkLastClickedDate = actionLinkLastClickedDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.title);
        out.writeString(this.text);
        out.writeString(this.imageUrl);
        out.writeString(this.campaignId);
        out.writeList(buttons);
        // Both flags go in one array of two; the constructor reads them back in the same
        // positions.
        out.writeBooleanArray(new boolean[]{wasScheduled, wasRequested});
        // If the last clicked date is null, used -1 as a sentinel value
        out.writeLong(actionLinkLastClickedDate == null ? -1 : actionLinkLastClickedDate.getTime());
    }

    public static final Parcelable.Creator<CampaignCard> CREATOR = new Parcelable.Creator<CampaignCard>() {
        @Override
        public CampaignCard createFromParcel(Parcel in) {
            return new CampaignCard(in);
        }

        @Override
        public CampaignCard[] newArray(int size) {
            return new CampaignCard[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser parser, String rootTagName) throws IOException, XmlPullParserException {
        for (int type = parser.next(); XmlUtils.shouldContinue(parser, type, rootTagName); type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                switch (TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser))) {
                    case "campaignid":
                        setCampaignId(parser.nextText());
                        break;
                    case "title":
                        setTitle(parser.nextText());
                        break;
                    case "text":
                        setText(parser.nextText());
                        break;
                    case "imageurl":
                        setImageUrl(parser.nextText());
                        break;
                    case "wasscheduled":
                        setScheduled(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "wasrequested":
                        setRequested(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "buttons":
                        // Existing buttons are cleared so that repeated tags replace the list
                        // instead of appending to it.
                        this.buttons.clear();
                        ObjectContainer buttonContainer = XmlUtils.parseCollection(parser, "CampaignButton", "Buttons", CampaignButton.class);
                        // A null container leaves the button list empty.
                        if (buttonContainer != null) {
                            this.buttons.addAll(buttonContainer.getObjectList());
                        }
                        break;
                    case "actionlinklastclickeddate":
                        setActionLinkLastClickedDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;
                }
            }
        }
    }
}
