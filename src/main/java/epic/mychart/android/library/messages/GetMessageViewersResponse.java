package epic.mychart.android.library.messages;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class for the response to GetMessageViewers.
 */
public class GetMessageViewersResponse implements IParcelable
{
    /**
     * A class to contain the data about the ConfidentialitySetting to be displayed to the User.
     */
    public enum ConfidentialitySetting
    {
        UNSPECIFIED(-1), NO(0), YES(1);

        private final int type;

        ConfidentialitySetting(int type)
        {
            this.type = type;
        }

        public static ConfidentialitySetting toConfidentialitySetting(int nativeType)
        {
            for (ConfidentialitySetting confidentialitySetting : ConfidentialitySetting.values())
            {
                if (confidentialitySetting.getType() == nativeType)
                {
                    return confidentialitySetting;
                }
            }

            // Unknown codes map to NO, not to UNSPECIFIED.
            return NO;
        }

        public int getType()
        {
            return type;
        }
    }

    public enum MessageViewerSetting
    {
        UNSPECIFIED(-1), NO_VIEWERS(0), ALL_VIEWERS(1);

        private final int type;

        MessageViewerSetting(int type)
        {
            this.type = type;
        }

        public static MessageViewerSetting toMessageViewerSetting(int nativeType)
        {
            for (MessageViewerSetting messageViewerSetting : MessageViewerSetting.values())
            {
                if (messageViewerSetting.getType() == nativeType)
                {
                    return messageViewerSetting;
                }
            }

            // Unknown codes map to NO_VIEWERS, not to UNSPECIFIED.
            return NO_VIEWERS;
        }

        public int getType()
        {
            return type;
        }
    }

    public enum MessageViewerDisplayMode
    {
        HIDE,
        SPECIFIC_NAMES,
        GENERIC
    }

    private ArrayList viewers = new ArrayList(0);
    /**
     * Defaults are taken from the current proxy state when the object is created; parcel reads and
     * parsed XML overwrite them.
     */
    private String userWpr = ProxyUser.getCurrentUserOrDefault().accountId;
    private String patientWpr = ProxyUser.getActivePatient() == null ? null
            : ProxyUser.getActivePatientOrDefault().getAccountId();
    private MessageViewerSetting viewerSetting;
    private ConfidentialitySetting confidentiality;

    public static final Creator<GetMessageViewersResponse> CREATOR = new Creator<GetMessageViewersResponse>()
    {
        @Override
        public GetMessageViewersResponse createFromParcel(Parcel source)
        {
            return new GetMessageViewersResponse(source);
        }

        @Override
        public GetMessageViewersResponse[] newArray(int size)
        {
            return new GetMessageViewersResponse[size];
        }
    };

    /**
     * Instantiates a new {@code GetMessageViewersResponse}.
     */
    public GetMessageViewersResponse()
    {
    }

    /**
     * Instantiates a new {@code GetMessageViewersResponse} from a {@code Parcel}.
     *
     * @param in The Parcel containing the data to create the GetMessageViewersResponse from.
     */
    public GetMessageViewersResponse(Parcel in)
    {
        // Read order must mirror writeToParcel: viewers, viewer setting, confidentiality, user
        // WPR, patient WPR.
        in.readTypedList(viewers, MessageViewer.CREATOR);
        viewerSetting = MessageViewerSetting.toMessageViewerSetting(in.readInt());
        confidentiality = ConfidentialitySetting.toConfidentialitySetting(in.readInt());
        userWpr = in.readString();
        patientWpr = in.readString();
    }

    /**
     * Helper function to generate a score for a given viewer, based on matching
     * the viewer's ID with a user or patient WPR. A higher score will be returned
     * if the viewer's ID matches the given user or patient WPR.
     * This function should be used to help sort a list of Viewers.
     * For example, the user's viewer should be included first in the list, then
     * the patient's viewer would be next, and then all the others.
     * @param viewer         The viewer to check.
     * @param userWpr        The WPR of the current user.
     * @param patientWpr     The WPR of the currently selected patient, or null if no patient is selected.
     * @return               A score for the viewer.
     */
    private static int scoreViewer(MessageViewer viewer, String userWpr, String patientWpr)
    {
        String objectId = viewer.getObjectId();
        if (TextUtil.equalsIgnoreCase(objectId, userWpr))
        {
            // Scores are 2 for the user, 1 for the patient and 0 for everyone else. A user match
            // wins even when the user and patient IDs are the same.
            return 2;
        }
        else if (TextUtil.equalsIgnoreCase(objectId, patientWpr))
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Gets the score for a viewer in a list in comparison with the user and patient IDs.
     * @param viewer The MessageViewer to generate a relative score for.
     * @param userWpr The WPR of the user.
     * @param patientWpr The WPR of the selected patient, or null if none is selected.
     * @return The score.
     */
    public static int getViewerScore(MessageViewer viewer, String userWpr, String patientWpr)
    {
        return scoreViewer(viewer, userWpr, patientWpr);
    }

    /**
     * Gets the viewer setting as returned by the server.
     * @return The MessageViewerSetting for this composed message.
     */
    public MessageViewerSetting getViewerSetting()
    {
        return viewerSetting;
    }

    /**
     * Sorts a list of viewers so that users with IDs matching the current user and
     * active patient are sorted first, respectively.
     * The first element in the list will have the highest score, and the last will have
     * the lowest.
     * @param viewers    The viewers to sort.
     * @return           A new list of sorted viewers.
     */
    public static ArrayList sortViewers(ArrayList viewers, String userWpr, String patientWpr)
    {
        // Sorts a copy, so the caller's list keeps its original order.
        ArrayList clone = new ArrayList(viewers);

        // Collections.sort is stable, so viewers with equal scores keep their relative order. For
        // example, [other, patient, user] becomes [user, patient, other].
        Collections.sort(clone, new Comparator()
        {
            public int compareViewers(MessageViewer vA, MessageViewer vB)
            {
                // Note: we want a sort in descending order, so we subtract vB from vA.
                return getViewerScore(vB, userWpr, patientWpr) - getViewerScore(vA, userWpr, patientWpr);
            }

            @Override
            public int compare(Object lhs, Object rhs)
            {
                return compareViewers((MessageViewer)lhs, (MessageViewer)rhs);
            }
        });

        return clone;
    }

    /**
     * Gets the confidentiality setting as returned by the server.
     * @return The ConfidentialitySetting for this composed message.
     */
    public ConfidentialitySetting getConfidentiality()
    {
        return confidentiality;
    }

    /**
     * Gets the current patient's WPR.
     * @return The current patient's WPR.
     */
    public String getPatientWpr()
    {
        return patientWpr;
    }

    /**
     * Gets the current user's WPR.
     * @return The current user's WPR.
     */
    public String getUserWpr()
    {
        return userWpr;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(viewers);
        // Both settings must be non-null here, for example set by parseXml or by the parcel
        // constructor.
        dest.writeInt(viewerSetting.getType());
        dest.writeInt(confidentiality.getType());
        dest.writeString(userWpr);
        dest.writeString(patientWpr);
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException
    {
        for (int type = parser.next(); XmlUtils.shouldContinue(parser, type, endTag); type = parser.next())
        {
            if (type == XmlPullParser.START_TAG)
            {
                String name = XmlUtils.currentLocalName(parser);

                if (name.equalsIgnoreCase("viewers"))
                {
                    // A new Viewers element replaces earlier entries instead of appending to them.
                    viewers.clear();
                    viewers.addAll(XmlUtils.parseCollection(parser, "MessageViewer", "Viewers", MessageViewer.class).getObjectList());
                }
                else if (name.equalsIgnoreCase("ViewerSetting"))
                {
                    // A non-numeric value throws NumberFormatException out of parseXml.
                    viewerSetting = MessageViewerSetting.toMessageViewerSetting(Integer.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("ConfidentialitySetting"))
                {
                    confidentiality = ConfidentialitySetting.toConfidentialitySetting(Integer.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("UserWPR"))
                {
                    userWpr = parser.nextText();
                }
                else if (name.equalsIgnoreCase("PatientWPR"))
                {
                    patientWpr = parser.nextText();
                }
            }
        }
    }

    public ArrayList getSortedViewers()
    {
        return sortViewers(viewers, userWpr, patientWpr);
    }
}
