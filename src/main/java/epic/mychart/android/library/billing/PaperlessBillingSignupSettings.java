/*
 * Holds the paperless billing signup settings that the server returns: the current paperless
 * status, the patient's email and phone, and flags for whether tickler signup is required and
 * whether email and phone are allowed. parseXml fills the fields from XML. writeToParcel and the
 * Parcel constructor carry them between components, writing a null status as an empty name and the
 * three flags as one boolean array.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PaperlessBillingSignupSettings implements IParcelable
{
    private PaperlessStatus paperlessStatus;
    private String patientEmail;
    private String patientPhone;

    /**
     * Set from the TicklerSignupRequired element, whose name lacks the "is" prefix that the other
     * two flags' elements have.
     */
    private boolean isTicklerSignupRequired;
    private boolean isEmailAllowed;
    private boolean isPhoneAllowed;

    public PaperlessBillingSignupSettings() {}

    /**
     * Only START_TAG events are examined. Names are lower-cased with Locale.US, and start tags not
     * listed are skipped.
     */
    @Override
    public void parseXml(XmlPullParser pullParser, String endTag) throws IOException, XmlPullParserException
    {
        int event = pullParser.next();
        while (XmlUtils.shouldContinue(pullParser, event, endTag))
        {
            String name;

            switch (event)
            {
                case XmlPullParser.START_TAG:
                    name = XmlUtils.currentLocalName(pullParser).toLowerCase(Locale.US);
                    if (name.equals("paperlessstatus"))
                    {
                        setPaperlessStatus(PaperlessStatus.getEnum(pullParser.nextText()));
                    }
                    else if (name.equals("patientemail"))
                    {
                        setPatientEmail(pullParser.nextText());
                    }
                    else if (name.equals("patientphone"))
                    {
                        setPatientPhone(pullParser.nextText());
                    }
                    else if (name.equals("ticklersignuprequired"))
                    {
                        // Boolean.valueOf gives true only for "true" in any letter case, so "1" or
                        // "Y" leave the flag false.
                        setTicklerSignupRequired(Boolean.valueOf(pullParser.nextText()));
                    }
                    else if (name.equals("isemailallowed"))
                    {
                        setEmailAllowed(Boolean.valueOf(pullParser.nextText()));
                    }
                    else if (name.equals("isphoneallowed"))
                    {
                        setPhoneAllowed(Boolean.valueOf(pullParser.nextText()));
                    }
            }
            event = pullParser.next();
        }
    }

    /**
     * Reads in writeToParcel's order: status name, email, phone, then the flag array.
     */
    public PaperlessBillingSignupSettings(Parcel in)
    {
        try
        {
            // An empty string, written for a null status, makes valueOf throw
            // IllegalArgumentException and restores null.
            this.paperlessStatus = PaperlessStatus.valueOf(in.readString());
        }
        catch (IllegalArgumentException e)
        {
            this.paperlessStatus = null;
        }

        this.setPatientEmail(in.readString());
        this.setPatientPhone(in.readString());

        // Length three matches the array that writeToParcel wrote.
        boolean[] b = new boolean[3];
        in.readBooleanArray(b);
        this.setTicklerSignupRequired(b[0]);
        this.setEmailAllowed(b[1]);
        this.setPhoneAllowed(b[2]);
    }

    public static final Parcelable.Creator<PaperlessBillingSignupSettings> CREATOR = new Parcelable.Creator<PaperlessBillingSignupSettings>()
    {
        public PaperlessBillingSignupSettings createFromParcel(Parcel in)
        {
            return new PaperlessBillingSignupSettings(in);
        }

        public PaperlessBillingSignupSettings[] newArray(int size)
        {
            return new PaperlessBillingSignupSettings[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The enum name is written because the reader turns it back with the enum's valueOf.
        out.writeString(this.paperlessStatus == null ? "" : this.paperlessStatus.name());
        out.writeString(this.patientEmail);
        out.writeString(this.patientPhone);

        // The order here fixes the indexes the Parcel constructor reads: 0 for tickler signup, 1
        // for email allowed, 2 for phone allowed.
        boolean[] b = {this.isTicklerSignupRequired, this.isEmailAllowed, this.isPhoneAllowed};
        out.writeBooleanArray(b);
    }

    public PaperlessStatus getPaperlessStatus()
    {
        return paperlessStatus;
    }

    public void setPaperlessStatus(PaperlessStatus paperlessStatus)
    {
        this.paperlessStatus = paperlessStatus;
    }

    public String getPatientEmail()
    {
        return patientEmail;
    }

    public void setPatientEmail(String patientEmail)
    {
        this.patientEmail = patientEmail;
    }

    public String getPatientPhone()
    {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone)
    {
        this.patientPhone = patientPhone;
    }

    public boolean isTicklerSignupRequired()
    {
        return isTicklerSignupRequired;
    }

    public void setTicklerSignupRequired(boolean ticklerSignupRequired)
    {
        isTicklerSignupRequired = ticklerSignupRequired;
    }

    public boolean isEmailAllowed()
    {
        return isEmailAllowed;
    }

    public void setEmailAllowed(boolean emailAllowed)
    {
        isEmailAllowed = emailAllowed;
    }

    public boolean isPhoneAllowed()
    {
        return isPhoneAllowed;
    }

    public void setPhoneAllowed(boolean phoneAllowed)
    {
        isPhoneAllowed = phoneAllowed;
    }
}
