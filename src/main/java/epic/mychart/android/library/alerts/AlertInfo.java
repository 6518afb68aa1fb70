package epic.mychart.android.library.alerts;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.SparseStringArray;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An AlertInfo contains information about an alert, for example, the provider's
 * name or the date of a reminder.
 *
 */
public class AlertInfo implements IParcelable {
    /**
     * Maps the integer from AlertInfoKey.getIntValue() to its string value.
     */
    private final SparseStringArray values;

    /** Creates an AlertInfo. */
    public AlertInfo() {
        values = new SparseStringArray();
    }

    /**
     * Get the value from the alert info that is associated with the object.
     *
     * @param key the key to search for
     * @return value
     */
    @Nullable
    public String getValue(@NonNull AlertInfoKey key) {
        // The null check covers instances restored from a Parcel, where values can be null.
        return values == null ? null : values.get(key.getIntValue());
    }

    /**
     * Get the provider name from the Alert info.
     *
     * @return See summary.
     */
    @Nullable
    public String getProviderName() {
        return getValue(AlertInfoKey.PROVIDER_NAME);
    }

    /**
     * Retrieve the text subject of the alert.
     *
     * @return Returns the subject of the alert.
     */
    @Nullable
    public String getSubject() {
        return getValue(AlertInfoKey.SUBJECT);
    }

    /**
     * Gets if the alert info is empty.
     */
    public boolean isEmpty() {
        // Unlike getValue, this throws if values was restored as null.
        return values.size() == 0;
    }

    /**
     * Parse an alert info element.
     *
     * @param parser The XmlPullParser to use.
     * @param endTag The element to end on.
     */
    @Override
    public void parseXml(@NonNull XmlPullParser parser, @NonNull String endTag) throws IOException, XmlPullParserException {
        // Only keyvalueofintstring elements are read; any other start tag is skipped.
        for (int eventType = parser.next(); XmlUtils.shouldContinue(parser, eventType, endTag); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                if (tag.equals("keyvalueofintstring")) {
                    //Put it in a sparse array first.
                    String stringValue = "";
                    int intKey = -1;
                    int inner = parser.next();
                    if (inner == XmlPullParser.START_TAG) {
                        tag = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                        if (tag.equals("key")) {
                            // A non-numeric key throws NumberFormatException, which is not caught
                            // here.
                            intKey = Integer.valueOf(parser.nextText());
                        }
                        inner = parser.next();
                        // Skips text and end tags until the start tag that comes after key.
                        while (inner != XmlPullParser.START_TAG && inner != XmlPullParser.END_DOCUMENT) {
                            inner = parser.next();
                        }
                        if (inner == XmlPullParser.START_TAG) {
                            tag = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                            if (tag.equals("value")) {
                                // Values have HTML removed before they are stored.
                                stringValue = StringUtils.removeHtml(parser.nextText());
                            }
                        }
                    }
                    // Negative keys are never stored from XML, so the app-reserved negative keys
                    // stay free.
                    if (intKey > -1 && !TextUtil.isEmpty(stringValue)) {
                        values.put(intKey, stringValue);
                    }
                }
            }
        }
    }

    public AlertInfo(Parcel in) {
        // Must read fields in the same order writeToParcel writes them.
        values = in.readParcelable(SparseStringArray.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(values, flags);
    }

    public static final Parcelable.Creator<AlertInfo> CREATOR = new Parcelable.Creator<AlertInfo>() {
        @Override
        public AlertInfo createFromParcel(Parcel in) {
            return new AlertInfo(in);
        }

        @Override
        public AlertInfo[] newArray(int size) {
            return new AlertInfo[size];
        }
    };

    /**
     * The keys of AlertInfos.
     *
     * @see DummyAlert
     */
    public enum AlertInfoKey {
        /**
         * Integer codes must match the keys the server sends; negative codes are set only by the
         * app.
         */
        UNKNOWN(0),
        KEY(1),
        NAME(2),
        DATETIME_ISO(3),
        PROVIDER_NAME(4),
        DESCRIPTION(5),
        VISIT_TYPE(6),
        SUBJECT(7),
        DEPARTMENT(8),
        DUE_DATETIME_ISO(9),
        OVERRIDE(10),
        QNR_AVAILABLE_DATE_ISO(11),
        IS_DOT_NET(12),

        /**
         * Specifies whether patient can start a telemedicine visit.
         */
        TELEMEDICINE_CAN_BEGIN(13),

        /**
         * Whether SMS notifications are active.
         */
        SMS_ACTIVE(14),

        /**
         * Whether all email notifications are enabled.
         */
        ALL_EMAIL_ENABLED(15),

        /**
         * Whether all text notifications are enabled.
         */
        ALL_TEXT_ENABLED(16),

        /**
         * The mychart account's email address.
         */
        EMAIL(17),

        /**
         * The mychart account's phone number.
         */
        PHONE(18),

        /**
         * The notification preference causes.
         */
        NotificationPreferencesCauses(19),
        /**
         * The number of day (or any form of day) before due date of Questionnaire.
         */
        NUMBER_OF_DAY(100),

        ACCOUNT(101),

        /**
         * The name of the account in resp statement alert.
         */
        ACCOUNT_NAME(102),

        /**
         * The number of guarantors for the account in resp statement alert.
         */
        GUARANTOR_COUNT(103),

        /**
         * The amount due for the account in resp statement alert.
         */
        AMOUNT_DUE(104),

        /**
         * The last four digit of credit card in resp statement alert.
         */
        CREDIT_CARD_LAST_FOUR(105),

        /**
         * The credit card brand in resp statement alert.
         */
        CREDIT_CARD_BRAND(106),

        /**
         * The number of questionnaire due soon.
         */
        NUMBER_OF_QNR_DUE_SOON(107),

        /**
         * The bool saying whether the qnr is overdue.
         */
        IS_OVERDUE(200),

        /**
         * Name of the remote organization being connected to with the Video Visit
         */
        VIDEO_VISIT_REMOTE_ORGANIZATION_NAME(300),

        /**
         * ID of the remote organization being connected to with the Video Visit
         */
        VIDEO_VISIT_REMOTE_ORGANIZATION_ID(301),

        /**
         * Will be populated with an alert-preformatted date string if available. Negative values
         * reserved for app consumption.
         */
        APP_FORMATTED_DATE(-10),
        /**
         * The count of "Web Only" alert information names.
         * Negative values reserved for app consumption.
         */
        APP_WEBONLY_PATIENT_COUNT(-20),
        /**
         * Semi-colon delimited list of the names of patients associated with a given "Web Only" alert. Negative values reserved for app consumption.
         *
         */
        APP_WEBONLY_PATIENT_NAMES(-21),

        /**
         * The CSN of an Encounter associated with the alert
         */
        NOW_ENCOUNTER_CSN(400),

        /**
         * How many Encounter alerts are associated with the alert
         */
        NUMBER_OF_ENCOUNTER_ALERTS(401),

        /**
         * Whether the User Initiated Arrival check-in option should be allowed for a given Upcoming Appointment.
         */
        IS_USER_INITIATED_ARRIVAL_ALLOWED(500);

        /**
         * Integer code used as the key in the values array.
         */
        private final int _value;

        AlertInfoKey(int value) {
            _value = value;
        }

        public int getIntValue() {
            return _value;
        }
    }
}
