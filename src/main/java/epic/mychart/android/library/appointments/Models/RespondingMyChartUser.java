package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ID and name of user responding to evisit.
 */
public class RespondingMyChartUser implements IParcelable {
    private String userId;
    private String userName;

    /**
     * Gets the name of the user who responded to the evisit.
     *
     * @return the user name
     */
    public String getUserName() {
        return userName;
    }

    public RespondingMyChartUser() {}

    /**
     * Sets the user id of the person who responded to the evisit.
     *
     * @param userId the user id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Sets the user name of the person who responded to the evisit.
     *
     * @param userName the user name
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // Move past the opening tag first, so the loop starts on the first child event and runs
        // until shouldContinue reports the end tag.
        int eventType = xpp.next();
        String element;

        while (XmlUtils.shouldContinue(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                element = XmlUtils.currentLocalName(xpp);

                // Tag names match without regard to case. Unknown elements are skipped, so a
                // missing ID or Name leaves that field null.
                if (element.equalsIgnoreCase("ID")) {
                    setUserId(xpp.nextText());
                } else if (element.equalsIgnoreCase("Name")) {
                    setUserName(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * Unparcels a Parcelable RespondingMyChartUser
     *
     * @param source Parcelable representation of a RespondingMyChartUser
     */
    public RespondingMyChartUser(Parcel source) {
        // Reads must follow the order writeToParcel writes: userId first, then userName. Swapping
        // the order on either side swaps the two fields after unparceling.
        this();
        userId = source.readString();
        userName = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes RespondingMyChartUser to a Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in line with the Parcel constructor.
        dest.writeString(userId);
        dest.writeString(userName);
    }

    public static final Parcelable.Creator<RespondingMyChartUser> CREATOR = new Parcelable.Creator<RespondingMyChartUser>() {
        @Override
        public RespondingMyChartUser createFromParcel(Parcel in) {
            return new RespondingMyChartUser(in);
        }

        @Override
        public RespondingMyChartUser[] newArray(int size) {
            return new RespondingMyChartUser[size];
        }
    };
}
