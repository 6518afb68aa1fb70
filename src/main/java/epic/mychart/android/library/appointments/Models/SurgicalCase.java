package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Basic representation of a surgical case.
 */
public class SurgicalCase implements IParcelable {

    private String csn = "";
    private String patientName = "";
    private String dateIso = "";
    private String patientInstructions = "";
    private String plainPatientInstructions = "";
    private List procedures = new ArrayList<>();
    private List questionnaires = new ArrayList<>();
    private String surgeryTime = "";
    private String timeOfDay = "";
    private Date date;

    /**
     * Get the CSN.
     *
     * @return the CSN
     */
    public String getCsn() {
        return csn;
    }

    /**
     * Builds the date from the ISO date and, when present, the surgery time.
     *
     * @return the date of the surgical case
     */
    public Date getDate() {
        // The date is built once and then cached. Later changes to dateIso or surgeryTime do not
        // rebuild it.
        if (date == null) {
            String dateString;
            DateUtil.DateFormatType dateFormatType;

            // With no surgery time, only the date part is parsed as a server date. Otherwise the
            // two parts are joined as dateIso + "T" + surgeryTime and parsed with a time zone.
            if (StringUtils.isNullOrWhiteSpace(surgeryTime)) {
                dateString = dateIso;
                dateFormatType = DateUtil.DateFormatType.SERVER_DATE;
            } else {
                dateString = dateIso + "T" + surgeryTime;
                dateFormatType = DateUtil.DateFormatType.SERVER_WITH_TIMEZONE;
            }

            // Spaces anywhere in the joined string are removed before parsing.
            date = DateUtil.parseDate(dateString.replace(" ", ""), dateFormatType);
        }

        return date;
    }

    /**
     * Get patient Instructions.
     *
     * @return patientInstructions
     */
    public String getPatientInstructions() {
        return patientInstructions;
    }

    /**
     * Get plain patient Instructions.
     *
     * @return plainPatientInstructions
     */
    public String getPlainPatientInstructions() {
        return plainPatientInstructions;
    }

    /**
     * Get the procedures associated with this surgical case.
     *
     * @return procedures
     */
    public List getProcedures() {
        return procedures;
    }

    /**
     * Get the questionnaires associated with this surgical case.
     *
     * @return questionnaires
     */
    public List<Questionnaire> getQuestionnaires() {
        return questionnaires;
    }

    /**
     * Get the surgery time
     *
     * @return surgeryTime
     */
    public String getSurgeryTime() {
        return surgeryTime;
    }

    /**
     * Get the general time of day
     *
     * @return timeOfDay
     */
    public String getTimeOfDay() {
        return timeOfDay;
    }

    /**
     * Default Constructor used for XML Parsing
     */
    public SurgicalCase() {
    }

    /**
     * Parses information about the surgical case
     *
     * @param xpp     the xml parser configured to the correct position
     * @param endTag  the ending xml tag
     * @throws IOException            the file input/output exception
     * @throws XmlPullParserException the xml pull parsing exception
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        String currentElementLowerCase;

        while (XmlUtils.shouldContinue(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US keeps matching independent of the device locale, so
                // every case label must be lowercase.
                currentElementLowerCase = XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US);

                switch (currentElementLowerCase) {
                    case "csn":
                        csn = xpp.nextText();
                        break;
                    case "name":
                        patientName = xpp.nextText();
                        break;
                    case "questionnaires":
                        // The parsed collection replaces the default empty list instead of adding
                        // to it.
                        questionnaires = XmlUtils.parseCollection(xpp, "Questionnaire", "Questionnaires", Questionnaire.class).getObjectList();
                        break;
                    case "procedures":
                        procedures = XmlUtils.parseCollection(xpp, "Procedure", "Procedures", SurgicalProcedure.class).getObjectList();
                        break;
                    case "dateiso":
                        dateIso = xpp.nextText();
                        break;
                    case "surgerytime":
                        surgeryTime = xpp.nextText();
                        break;
                    case "timeofday":
                        timeOfDay = xpp.nextText();
                        break;
                    case "patientinstructions":
                        patientInstructions = xpp.nextText();
                        break;
                    case "plainpatientinstructions":
                        plainPatientInstructions = xpp.nextText();
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * Deserializes a Parcel containing a serialized SurgicalCase object
     *
     * @param in the Parcel from which to read the SurgicalCase object
     */
    public SurgicalCase(Parcel in) {
        csn = in.readString();
        patientName = in.readString();
        // surgeryTime is read before the date because it chooses the format used to parse the next
        // string. writeToParcel chooses its format with the same test, so the two must stay in
        // step.
        surgeryTime = in.readString();

        if (!StringUtils.isNullOrWhiteSpace(surgeryTime)) {
            date = DateUtil.parseDate(in.readString(), DateUtil.DateFormatType.SERVER_WITH_TIMEZONE);
        } else {
            date = DateUtil.parseDate(in.readString(), DateUtil.DateFormatType.SERVER_DATE);
        }

        patientInstructions = in.readString();
        plainPatientInstructions = in.readString();
        // readTypedList fills the lists created at declaration, so those initial lists must stay
        // non-null.
        in.readTypedList(procedures, SurgicalProcedure.CREATOR);
        in.readTypedList(questionnaires, Questionnaire.CREATOR);
        timeOfDay = in.readString();
        dateIso = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match SurgicalCase(Parcel): csn, patientName, surgeryTime, date,
        // patientInstructions, plainPatientInstructions, procedures, questionnaires, timeOfDay, dateIso.
        dest.writeString(csn);
        dest.writeString(patientName);
        dest.writeString(surgeryTime);

        if (!StringUtils.isNullOrWhiteSpace(surgeryTime)) {
            // The date is written in the format that matches surgeryTime, so the
            // reader can parse it back with the same choice.
            dest.writeString(DateUtil.formatDateOfType(null, getDate(), DateUtil.DateFormatType.SERVER_WITH_TIMEZONE));
        } else {
            dest.writeString(DateUtil.formatDateOfType(null, getDate(), DateUtil.DateFormatType.SERVER_DATE));
        }

        dest.writeString(patientInstructions);
        dest.writeString(plainPatientInstructions);
        dest.writeTypedList(procedures);
        dest.writeTypedList(questionnaires);
        dest.writeString(timeOfDay);
        dest.writeString(dateIso);
    }

    public static final Parcelable.Creator<SurgicalCase> CREATOR = new Parcelable.Creator<SurgicalCase>() {
        @Override
        public SurgicalCase createFromParcel(Parcel in) {
            return new SurgicalCase(in);
        }

        @Override
        public SurgicalCase[] newArray(int size) {
            return new SurgicalCase[size];
        }
    };
}
