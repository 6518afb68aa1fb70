package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Paging state for loading a list in chunks: the next item ID to ask for and whether loading is
 * done. It holds a second cursor as well.
 */
public class IncrementalLoadingTracker implements XmlParsable, IParcelable {
    public static final Parcelable.Creator<IncrementalLoadingTracker> CREATOR = new Parcelable.Creator<IncrementalLoadingTracker>() {
        @Override
        public IncrementalLoadingTracker createFromParcel(Parcel source) {
            return new IncrementalLoadingTracker(source);
        }

        @Override
        public IncrementalLoadingTracker[] newArray(int size) {
            return new IncrementalLoadingTracker[size];
        }
    };
    private boolean done;
    private OrganizationInfo organization;
    private String nextItemId;
    private boolean secondaryDone;
    private String secondaryNextItemId;

    public IncrementalLoadingTracker() {
    }

    /**
     * Parses the XML data for this incremental load tracker.
     *
     * @param xpp - XmlPullParser pointing at the xml data which needs parsing
     * @param tag - current tag that this parser should stop at, and exit out of.
     * @exception IOException in case of an error with the incoming XML data
     * @exception XmlPullParserException in case of an error with parsing XML data
     */
    @Override
    public void parseXml(XmlPullParser xpp, String tag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        String localName;

        while(XmlUtils.shouldContinue(xpp, eventType, tag)) {
            if (eventType == XmlPullParser.START_TAG) {
                localName = XmlUtils.currentLocalName(xpp);

                // Tag names here are matched without regard to case.
                if (localName.equalsIgnoreCase("Organization")) {
                    OrganizationInfo organizationInfo = new OrganizationInfo();
                    organizationInfo.parseXml(xpp, "Organization");
                    setOrganization(organizationInfo);
                } else if (localName.equalsIgnoreCase("NextItemID")) {
                    setNextItemId(xpp.nextText());
                } else if (localName.equalsIgnoreCase("Done")) {
                    // Boolean.valueOf gives true only for "true" in any case. Anything else,
                    // including empty text, gives false.
                    setDone(Boolean.valueOf(xpp.nextText()));
                } else if (localName.equalsIgnoreCase("SecondaryNextItemID")) {
                    setSecondaryNextItemId(xpp.nextText());
                } else if (localName.equalsIgnoreCase("SecondaryDone")) {
                    setSecondaryDone(Boolean.valueOf(xpp.nextText()));
                }
            }
            eventType = xpp.next();
        }
    }

    ///---------------------///
    ///    Getters/Setters  ///
    ///---------------------///

    public void setOrganization(OrganizationInfo organization) {
        this.organization = organization;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setNextItemId(String nextItemId) {
        this.nextItemId = nextItemId;
    }

    public OrganizationInfo getOrganization() {
        return organization;
    }

    public boolean isDone() {
        return done;
    }

    public String getNextItemId() {
        return nextItemId;
    }

    public String getSecondaryNextItemId() {
        return secondaryNextItemId;
    }

    public boolean isSecondaryDone() {
        return secondaryDone;
    }

    public void setSecondaryNextItemId(String secondaryNextItemId) {
        this.secondaryNextItemId = secondaryNextItemId;
    }

    public void setSecondaryDone(boolean secondaryDone) {
        this.secondaryDone = secondaryDone;
    }

    //region Parcelable Implementation

    public IncrementalLoadingTracker(Parcel in) {
        // Read order must match writeToParcel: organization, then nextItemId, then
        // secondaryNextItemId, then the done and secondary done flags inside a two-element array.
        boolean done[] = new boolean[2];
        organization = in.readParcelable(epic.mychart.android.library.sharedmodel.OrganizationInfo.class.getClassLoader());
        nextItemId = in.readString();
        secondaryNextItemId = in.readString();
        in.readBooleanArray(done);
        this.done = done[0];
        this.secondaryDone = done[1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(organization, flags);
        dest.writeString(nextItemId);
        dest.writeString(secondaryNextItemId);
        // The flags are wrapped in an array so that they are read back with readBooleanArray.
        dest.writeBooleanArray(new boolean[] {done, secondaryDone});
    }

    //endregion
}
