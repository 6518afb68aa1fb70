/*
 * Holds the advisories parsed from a server XML reply and carries them between components as a
 * Parcelable. parseXml walks the events up to endTag and hands each HealthAdvisories element to
 * XmlUtils.parseCollection, which builds HealthAdvisory objects from its HealthAdvisory children.
 * writeToParcel and the Parcel constructor then move that same list through HealthAdvisory's own
 * parceling.
 */
package epic.mychart.android.library.healthadvisories;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a collection of HealthAdvisory objects.
 */
public class GetHealthAdvisoriesResponse implements IParcelable {

    /**
     * Raw list of HealthAdvisory objects; getAdvisories returns this same list, not a copy.
     */
    private List advisories = new ArrayList();

    @Override
    public int describeContents() {
        return 0;
    }

    public List getAdvisories() {
        return advisories;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        String localName;
        for (int eventType = xpp.next();
             XmlUtils.shouldContinue(xpp, eventType, endTag);
             eventType = xpp.next()) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    localName = XmlUtils.currentLocalName(xpp);
                    if (localName.equalsIgnoreCase("HealthAdvisories")) {
                        // Clearing first means a later HealthAdvisories element replaces, rather
                        // than adds to, the advisories from an earlier one.
                        advisories.clear();

                        advisories.addAll(XmlUtils.parseCollection(xpp, "HealthAdvisory", "HealthAdvisories", HealthAdvisory.class).getObjectList());
                    }
                    break;
            }

        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Written as a typed list so the Parcel constructor can rebuild it with
        // HealthAdvisory.CREATOR in the same order.
        parcel.writeTypedList(advisories);
    }

    public static final Parcelable.Creator<GetHealthAdvisoriesResponse> CREATOR = new Parcelable.Creator<GetHealthAdvisoriesResponse>() {
        @Override
        public GetHealthAdvisoriesResponse createFromParcel(Parcel parcel) {
            return new GetHealthAdvisoriesResponse(parcel);
        }

        @Override
        public GetHealthAdvisoriesResponse[] newArray(int size) {
            return new GetHealthAdvisoriesResponse[size];
        }
    };

    public GetHealthAdvisoriesResponse() { }

    public GetHealthAdvisoriesResponse(Parcel parcel) {
        parcel.readTypedList(advisories, HealthAdvisory.CREATOR);
    }
}
