package epic.mychart.android.library.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>Represents a button displayed on a campaign card.</p>
 */
public class CampaignButton implements IParcelable {

    /**
     * Describes the function of the button.
     */
    public enum ActionButtonType {
        /**
         * This button will do nothing.
         */
        NONE(0),

        /**
         * This button will link the user to a webpage, using the destinationUrl.
         */
        HYPERLINK(1),

        /**
         * This button will start the Scheduling workflow.
         */
        SCHEDULING(2);


        // Extra value allows for integer conversion for transport over the wire.
        private int _value;

        // initialize variables
        ActionButtonType(int value) {
            _value = value;
        }

        // Separate out value from the enum to get the integer representation of it
        public int getValue() {
            return _value;
        }

        // Converts an int value into the corresponding enum value
        public static ActionButtonType toActionButtonType(int value) {
            // A linear scan is enough for three constants. Any integer without a match returns
            // null rather than NONE.
            for (ActionButtonType type : ActionButtonType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            // Callers get null here; the parcel and XML readers store it as is.
            return null;
        }
    }

    /**
     * Describes the function of the info button.
     */
    public enum InfoButtonType {
        /**
         * This button will do nothing.
         */
        NONE(0),

        /**
         * This button will link the user to a webpage, using the destinationUrl.
         */
        HYPERLINK(1),

        /**
         * This button will display a popup with information about the campaign.
         */
        POPUP(2);


        // Extra value allows for integer conversion for transport over the wire.
        private int _value;

        // initialize variables
        InfoButtonType(int value) {
            _value = value;
        }

        // Separate out value from the enum to get the integer representation of it
        public int getValue() {
            return _value;
        }

        // Converts an int value into the corresponding enum value
        public static InfoButtonType toInfoButtonType(int value) {
            // Returns null for an unknown code, the same way the action type lookup does.
            for (InfoButtonType type : InfoButtonType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    private ActionButtonType actionType;
    private String destinationUrl = "";
    private InfoButtonType infoType;
    /**
     * -1 means no code was received; getDisplayReason checks for this sentinel.
     */
    private int reasonForVisitCode = -1;
    private String schedulingWorkflow = "";

    private String reasonForVisit = "";
    private String label = "";
    private String tooltip = "";

    /**
     * Initializes a new CampaignButton.
     */
    public CampaignButton() {
    }

    /**
     * Reads a CampaignButton from a parcel.
     *
     * @param in The parcel to read from.
     */
    public CampaignButton(Parcel in) {
        // The read order must match writeToParcel field for field: label, tooltip, url, action,
        // info, code, workflow, reason.
        this.label = in.readString();
        this.tooltip = in.readString();
        this.destinationUrl = in.readString();
        // A stored null type was written as 0, so it reads back as NONE, not null.
        this.actionType = ActionButtonType.toActionButtonType(in.readInt());
        this.infoType = InfoButtonType.toInfoButtonType(in.readInt());
        this.reasonForVisitCode = in.readInt();
        this.schedulingWorkflow = in.readString();
        this.reasonForVisit = in.readString();
    }

    /**
     * @return The type of button action.
     */
    public ActionButtonType getActionType() {
        return actionType;
    }

    /**
     * Sets the type of button action.
     * @param actionType The type of button action.
     */
    private void setActionType(ActionButtonType actionType) {
        this.actionType = actionType;
    }

    /**
     * @return The URL to which the webpage button should link.
     */
    public String getDestinationUrl() {
        return destinationUrl;
    }

    /**
     * Sets the URL.
     * @param destinationUrl The URL.
     */
    private void setDestinationUrl(String destinationUrl) {
        this.destinationUrl = destinationUrl;
    }

    /**
     * @return The type of info button.
     */
    public InfoButtonType getInfoType() {
        return infoType;
    }

    /**
     * Sets the info type.
     * @param infoType The info type.
     */
    private void setInfoType(InfoButtonType infoType) {
        this.infoType = infoType;
    }

    /**
     * Sets the reason for visit code used to pull Scheuduling's reason for visit value.
     * @param reasonForVisitCode The reason for visit code.
     */
    private void setReasonForVisitCode(int reasonForVisitCode) {
        this.reasonForVisitCode = reasonForVisitCode;
    }

    /**
     * Sets the reason for visit, used to uniquely identify this meeting type inside of Scheduling.
     * @param reasonForVisit The reason for visit.
     */
    private void setReasonForVisit(String reasonForVisit) {
        this.reasonForVisit = reasonForVisit;
    }


    /**
     * @return The workflow for Scheduling.
     */
    public String getSchedulingWorkflow() {
        return schedulingWorkflow;
    }

    /**
     * @return The reason for visit, used to uniquely identify this meeting type inside of Scheduling. Formats the reason for visit code if a reason for visit string has not been properly set.
     */
    public String getDisplayReason() {
        // The string reason wins. The numeric code is used only when the string is empty, and ""
        // is returned when neither is set.
        if (!TextUtil.isEmpty(reasonForVisit)) {
            return reasonForVisit;
        }

        if (reasonForVisitCode != -1) {
            return String.valueOf(reasonForVisitCode);
        }

        return "";
    }

    /**
     * Sets the workflow for Scheduling.
     * @param schedulingWorkflow The workflow ID.
     */
    private void setSchedulingWorkflow(String schedulingWorkflow) {
        this.schedulingWorkflow = schedulingWorkflow;
    }

    /**
     * Sets the label of this button.
     * @param label The text string.
     */
    private void setLabel(String label) {
        this.label = label;
    }

    /**
     * Gets the label of this button.
     * @return The text string.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the tooltip of this button.
     * @param tooltip A text string.
     */
    private void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.label);
        out.writeString(this.tooltip);
        out.writeString(this.destinationUrl);
        // A null type is written as 0 (NONE) so the parcel always carries an int.
        out.writeInt((actionType == null) ? 0 : actionType.getValue());
        out.writeInt((infoType == null) ? 0 : infoType.getValue());
        out.writeInt(this.reasonForVisitCode);
        out.writeString(this.schedulingWorkflow);
        out.writeString(this.reasonForVisit);
    }

    /**
     * See {@link Parcelable.Creator}.
     */
    public static final Parcelable.Creator<CampaignButton> CREATOR = new Parcelable.Creator<CampaignButton>() {
        @Override
        public CampaignButton createFromParcel(Parcel in) {
            return new CampaignButton(in);
        }

        @Override
        public CampaignButton[] newArray(int size) {
            return new CampaignButton[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser parser, String rootTagName) throws IOException, XmlPullParserException {
        for (int type = parser.next(); XmlUtils.shouldContinue(parser, type, rootTagName); type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                // Tag names are lowercased with US rules, so the cases must stay lowercase and
                // matching ignores case.
                switch (TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser))) {
                    case "label":
                        setLabel(parser.nextText());
                        break;
                    case "tooltip":
                        setTooltip(parser.nextText());
                        break;
                    case "actiontype":
                        try {
                            // A non-numeric value falls back to NONE, but a number with no match
                            // still stores null.
                            setActionType(ActionButtonType.toActionButtonType(Integer.valueOf(parser.nextText())));
                        } catch (NumberFormatException ignored) {
                            setActionType(ActionButtonType.NONE);
                        }
                        break;
                    case "destinationurl":
                        setDestinationUrl(parser.nextText());
                        break;
                    case "infotype":
                        try {
                            // Same fallback as the action type: bad text gives NONE, and an
                            // unmatched number gives null.
                            setInfoType(InfoButtonType.toInfoButtonType(Integer.valueOf(parser.nextText())));
                        } catch (NumberFormatException ignored) {
                            setInfoType(InfoButtonType.NONE);
                        }
                        break;
                    case "schedulingreasonforvisit":
                        String reasonForVisit = parser.nextText();
                        // Empty text leaves the -1 sentinel in place. Non-numeric text throws
                        // NumberFormatException, which is not caught here.
                        if (!TextUtil.isEmpty(reasonForVisit)) {
                            setReasonForVisitCode(Integer.parseInt(reasonForVisit));
                        }
                        break;
                    case "schedulingworkflow":
                        setSchedulingWorkflow(parser.nextText());
                        break;
                    // This element fills the string reason that getDisplayReason prefers over the
                    // numeric code.
                    case "campaignschedulingreasonforvisit":
                        setReasonForVisit(parser.nextText());
                        break;
                }
            }
        }
    }
}
