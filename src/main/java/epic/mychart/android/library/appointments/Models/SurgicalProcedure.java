package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Basic representation of a surgical procedure.
 */
public class SurgicalProcedure implements IParcelable {

    private List providers = new ArrayList<>();
    private String name = "";

    /**
     * Get the name of the procedure
     * @return the name of the procedure
     */
    public String getName() {
        return name;
    }

    /**
     * Get the first provider of this procedure.
     * @return the first provider
     */
    public Provider getProvider() {
        // Only the first provider is exposed, and the result is null when the list is empty.
        return providers.size() > 0 ? (Provider) providers.get(0) : null;
    }

    /**
     * Default constructor used for XML parsing
     */
    public SurgicalProcedure() {
    }

    /**
     * Parses information about the surgical procedure
     * @param xpp the xml parser configured to the correct position
     * @param endTag the ending xml tag
     * @throws IOException the file input/output exception
     * @throws XmlPullParserException the xml pull parsing exception
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        String currentElementLowerCase;

        while (XmlUtils.shouldContinue(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                currentElementLowerCase = XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US);

                switch (currentElementLowerCase) {
                    case "name":
                        name = xpp.nextText();
                        break;
                    case "providers":
                        // The parsed collection replaces the current providers list.
                        providers = XmlUtils.parseCollection(xpp, "Provider", "Providers", Provider.class).getObjectList();
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * Translates a Parcel object to a SurgicalProcedure object
     * @param in a Parcel representation of a SurgicalProcedure object
     */
    public SurgicalProcedure(Parcel in) {
        // Providers and the name travel through the parcel. The list is filled into the one
        // created at declaration.
        in.readTypedList(providers, Provider.CREATOR);
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This must stay in step with SurgicalProcedure(Parcel), which reads one typed list and
        // then the name.
        dest.writeTypedList(providers);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<SurgicalProcedure> CREATOR = new Parcelable.Creator<SurgicalProcedure>() {
        @Override
        public SurgicalProcedure createFromParcel(Parcel in) {
            return new SurgicalProcedure(in);
        }

        @Override
        public SurgicalProcedure[] newArray(int size) {
            return new SurgicalProcedure[size];
        }
    };
}
