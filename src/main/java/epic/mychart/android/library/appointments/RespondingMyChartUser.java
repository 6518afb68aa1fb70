/*
 * Holds a user's ID and name. They are read from the ID and Name child tags of an XML element,
 * matched ignoring case, or restored from a Parcel. Both fields stay null until set, and
 * writeToParcel and the Parcel constructor copy them in the same order.
 */
package epic.mychart.android.library.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RespondingMyChartUser implements IParcelable
{
    private String userId;
    private String userName;

    public RespondingMyChartUser()
    {

    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public RespondingMyChartUser(Parcel in)
    {
        this();

        // Must read in the same order writeToParcel writes: ID first, then name.
        userId = in.readString();
        userName = in.readString();
    }

    public static final Parcelable.Creator<RespondingMyChartUser> CREATOR = new Parcelable.Creator() {
        public RespondingMyChartUser createFromParcel(Parcel in) {
            return new RespondingMyChartUser(in);
        }

        public RespondingMyChartUser[] newArray(int size) {
            return new RespondingMyChartUser[size];
        }
    };

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(userId);
        out.writeString(userName);
    }

    @Override
    public void parseXml(XmlPullParser xp, String containingTag) throws IOException, XmlPullParserException
    {
        String name;
        // Advances past the current event before looping, so the parser should be on the
        // containing start tag; child tags other than ID and Name are skipped, and a repeated tag
        // overwrites the earlier value.
        int eventType = xp.next();
        while (XmlUtils.shouldContinue(xp, eventType, containingTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                name = XmlUtils.currentLocalName(xp);
                if (name.equalsIgnoreCase("ID"))
                {
                    setUserId(xp.nextText());
                }
                else if (name.equalsIgnoreCase("Name"))
                {
                    setUserName(xp.nextText());
                }
            }

            eventType = xp.next();
        }
    }


}
