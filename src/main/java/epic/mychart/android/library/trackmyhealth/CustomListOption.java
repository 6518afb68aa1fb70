package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.NamedListItem;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A parsed custom list option.
 */
public class CustomListOption implements IParcelable, NamedListItem {
    /**
     * Fields default to empty strings, so an option whose XML omits a tag reads as empty rather
     * than null.
     */
    private String abbreviation = "";
    private String value = "";
    private String patientFriendlyName = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CustomListOption(Parcel), or the fields are
        // swapped when restored.
        dest.writeString(this.abbreviation);
        dest.writeString(this.value);
        dest.writeString(this.patientFriendlyName);
    }

    /**
     * Parses the CustomListOption's information with the XML pull parser.
     * @param parser The Custom List Option parser that is being used.
     * @param startTag the tag that started this source of data.
     * @throws IOException Whenever an IO Exception is thrown.
     * @throws XmlPullParserException Whenever a Pull Parser exception is thrown.
     */
    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws IOException, XmlPullParserException{
        boolean doneWithThisTag = false;

        while (!doneWithThisTag) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are lowercased, so matching is case-insensitive. Unrecognised child
                // tags are ignored.
                String tagName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                switch (tagName) {
                    case "abbreviation":
                        this.setAbbreviation(XmlUtils.escapeXml(parser.nextText(), true));
                        break;
                    case "value":
                        this.setValue(XmlUtils.escapeXml(parser.nextText(), true));
                        break;
                    case "patientfriendlyname":
                        this.setPatientFriendlyName(XmlUtils.escapeXml(parser.nextText(), true));
                        break;
                }

            }

            // Checked after every event, so parsing stops once the helper reports that startTag
            // has closed.
            doneWithThisTag = !XmlUtils.shouldContinue(parser, eventType, startTag);
        }
    }

    /**
     * Each custom list item is named by its display name.
     * @return Returns the string.
     */
    @Override
    public String getName(){
        return this.getDisplayName();
    }

    /**
     * Get the name of the CustomListOption that may be displayed to the user.
     * @return The display name of the custom list item.
     */
    public String getDisplayName() {
        // Falls back to the raw value when the friendly name is null, empty or only whitespace.
        if(!StringUtils.isNullOrWhiteSpace(patientFriendlyName)){
            return patientFriendlyName;
        }else{
            return value;
        }
    }

    /**
     * Setter for the abbreviation.
     * @param _abbreviation The abbreviation.
     */
    private void setAbbreviation(String _abbreviation){
        abbreviation = _abbreviation;
    }

    /**
     * Set the value.
     * @param _value The value.
     */
    public void setValue(String _value){
        value = _value;
    }

    /**
     * Get the value.
     * @return The value.
     */
    public String getValue() {
        return value;
    }

    /**
     * Set the patient friendly name.
     * @param _patientFriendlyName The patient friendly name.
     */
    public void setPatientFriendlyName(String _patientFriendlyName){
        patientFriendlyName = _patientFriendlyName;
    }

    public static final Parcelable.Creator<CustomListOption> CREATOR = new Creator<CustomListOption>() {

        @Override
        public CustomListOption[] newArray(int size) {
            return new CustomListOption[size];
        }

        @Override
        public CustomListOption createFromParcel(Parcel source) {
            return new CustomListOption(source);
        }
    };

    /**
     * Public Constructor of a CustomListOption.
     */
    public CustomListOption() {
    }

    /**
     * Public Constructor of a CustomListOption with a Parcel object.
     * @param in Parcel object containing the information needed to construct the CustomListOption.
     */
    public CustomListOption(Parcel in) {
        this.abbreviation = in.readString();
        this.value = in.readString();
        this.patientFriendlyName = in.readString();
    }

    public static final Map registry = new HashMap();

}
