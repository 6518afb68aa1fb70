/*
 * Holds one code attached to a health issue: a code value string, an integer code system and a
 * primary flag. The fields are filled either by parseXml, which reads child elements until the
 * given end tag, or from a Parcel. The Parcel constructor reads in the same order that
 * writeToParcel writes: string, int, then a one-element boolean array. isValidPrimary combines all
 * three fields. A code system that could not be read as an integer is kept as -1.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains information pertaining to an HealthIssueCode in MyChart.
 */
public class HealthIssueCode implements IParcelable
{
    //region Data members
    @SuppressWarnings("unused")
    private String codeValue;
    @SuppressWarnings("unused")
    private int codeSystem;
    @SuppressWarnings("unused")
    private boolean primary;
    //endregion

    //region Constructors
    public HealthIssueCode()
    {
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, or later values are
     * misread.
     */
    public HealthIssueCode(Parcel parcel)
    {
        codeValue = parcel.readString();
        codeSystem = parcel.readInt();
        // The array length must match the one-element array written by writeToParcel.
        boolean[] primaryArray = new boolean[1];
        parcel.readBooleanArray(primaryArray);
        primary = primaryArray[0];
    }
    //endregion

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setCodeSystem(String codeSystem) {
        // For example, "12" gives 12, while "abc", "" or null throw NumberFormatException and give
        // -1, which isValidPrimary rejects. A code system that is never set stays at the int
        // default of 0.
        try { this.codeSystem = Integer.valueOf(codeSystem); }
        catch (NumberFormatException e) { this.codeSystem = -1; }
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    //region Getters
    public String getCodeValue() {
        return this.codeValue;
    }


    public int getCodeSystem() {
        return this.codeSystem;
    }
    //endregion

    //region XML Parsing
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();

        while (XmlUtils.shouldContinue(xpp, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                // Lowercasing with Locale.US lets tags such as "CodeSystem" or "IsPrimary" match
                // the lowercase case labels.
                String name = StringUtils.usLowerCase(XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US));

                switch(name)
                {
                    case "id":
                        setCodeValue(xpp.nextText());
                        break;
                    case "codesystem":
                        setCodeSystem(xpp.nextText());
                        break;
                    case "isprimary":
                        // Boolean.valueOf yields true only for "true" in any letter case, and any
                        // other text yields false. An exception while reading the element text
                        // also leaves the flag false.
                        try { this.setPrimary(Boolean.valueOf(xpp.nextText())); }
                        catch (Exception e) { this.setPrimary(false); }
                        break;
                    default:
                        break;
                }
            }
            // nextText leaves the parser on the element's end tag, so this advance moves past it
            // to the next event.
            eventType = xpp.next();
        }
    }
    //endregion


    /**
     * Returns a Boolean value indicating if the data of the HealthIssueCode is a valid primary.
     * @return true if this code is primary, has a code value and has a valid code system
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isValidPrimary() {
        // For example, primary true with codeValue "  " gives false, and so does a valid value
        // whose code system text failed to parse.
        return primary && !StringUtils.isNullOrWhiteSpace(codeValue) && codeSystem != -1;
    }

    //region Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(codeValue);
        dest.writeInt(codeSystem);
        dest.writeBooleanArray(new boolean[]{primary});
    }

    /**
     * Android uses this creator to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<HealthIssueCode> CREATOR = new Parcelable.Creator<HealthIssueCode>()
    {
        @Override
        public HealthIssueCode createFromParcel(Parcel in)
        {
            return new HealthIssueCode(in);
        }

        @Override
        public HealthIssueCode[] newArray(int size)
        {
            return new HealthIssueCode[size];
        }
    };
    //endregion
}
