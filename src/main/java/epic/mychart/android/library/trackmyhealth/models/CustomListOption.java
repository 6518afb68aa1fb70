/*
 * Holds one selectable option of a custom-list row: a code value, an abbreviation and an optional
 * patient-friendly name. It is filled from server XML via parseXml, from a Parcel, or through the
 * public setters. getDisplayName, and getName which delegates to it, prefer the friendly name and
 * fall back to the code value. The Parcel constructor and writeToParcel must keep the same field
 * order: abbreviation, value, patientFriendlyName.
 */
package epic.mychart.android.library.trackmyhealth.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.IProviderDetails;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The class holds the data for a custom list option in a Custom List flowsheet row.
 */
public class CustomListOption implements IParcelable, IProviderDetails {

    public static final Map OPTION_MAP = new HashMap<>();

    /**
     * Fields start as empty strings, so a new option returns "" rather than null from getValue and
     * getDisplayName until a setter or a Parcel read stores null.
     */
    private String abbreviation = "";
    private String value = "";
    private String patientFriendlyName = "";

    public CustomListOption() {
    }


    /**
     * Reads the three strings in exactly the order writeToParcel writes them; reordering either
     * side would silently swap fields.
     */
    public CustomListOption(Parcel parcel) {
        abbreviation = parcel.readString();
        value = parcel.readString();
        patientFriendlyName = parcel.readString();
    }

    private void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    /**
     * The code value of the custom list option.
     */
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    public void setPatientFriendlyName(String patientFriendlyName) {
        this.patientFriendlyName = patientFriendlyName;
    }

    /**
     * The patient-friendly name if it exists, or the value if it doesn't.
     */
    public String getDisplayName() {
        // A friendly name that is null, empty or only whitespace counts as absent, so for example
        // a friendly name of "  " with value "BM" displays "BM".
        if(!StringUtils.isNullOrWhiteSpace(patientFriendlyName)) {
            return patientFriendlyName;
        }
        return value;
    }

    @Override
    public String getName() {
        return getDisplayName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(abbreviation);
        parcel.writeString(value);
        parcel.writeString(patientFriendlyName);
    }

    public static final Parcelable.Creator<CustomListOption> CREATOR = new Parcelable.Creator<CustomListOption>() {
        @Override
        public CustomListOption createFromParcel(Parcel parcel) {
            return new CustomListOption(parcel);
        }

        @Override
        public CustomListOption[] newArray(int size) {
            return new CustomListOption[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser parser, String parent) throws IOException, XmlPullParserException {
        int eventType;
        String tagNameLowerUs;

        // Reads events until XmlUtils.shouldContinue reports the end of the parent element. Tag
        // names are lowercased with the US locale, so matching ignores case, and unknown tags are
        // skipped.
        while (true) {
            eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                tagNameLowerUs = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                switch (tagNameLowerUs) {
                    case "abbreviation":
                        // Each text value passes through XmlUtils.escapeXml with the flag true
                        // before it is stored.
                        setAbbreviation(XmlUtils.escapeXml(parser.nextText(), true));
                        break;
                    case "value":
                        setValue(XmlUtils.escapeXml(parser.nextText(), true));
                        break;
                    case "patientfriendlyname":
                        setPatientFriendlyName(XmlUtils.escapeXml(parser.nextText(), true));
                        break;
                }
            }

            // Checked after every event, including the end tag that nextText leaves the parser on.
            if (!XmlUtils.shouldContinue(parser, eventType, parent)) {
                break;
            }
        }
    }
}
