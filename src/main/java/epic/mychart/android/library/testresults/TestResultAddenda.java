package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An addendum to a TestResult.
 */
public class TestResultAddenda implements IParcelable {

    /**
     * Fields stay null until parsed; getText alone guards against null.
     */
    private String text;
    private Date dateTime;
    private String name;

    /**
     * Gets the text of an addendum.
     *
     * @return      The text.
     */
    public String getText() {
        return TextUtil.trimOrEmpty(text);
    }

    /**
     * Sets the text of an addendum.
     *
     * @param text      The text
     */
    private void setText(String text) {
        this.text = text;
    }

    /**
     * Gets the date of an addendum.
     *
     * @return      The date time.
     */
    public Date getDateTime() {
        return dateTime;
    }

    /**
     * Sets the date of an addendum.
     *
     * @param dateTime      The date time.
     */
    private void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Gets the name of an addendum.
     *
     * @return      The name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of an addendum.
     *
     * @param name      The name.
     */
    private void setName(String name) {
        this.name = name;
    }

    /**
     * Constructor.
     */
    public TestResultAddenda() {
        //Default Constructor
    }

    /**
     * Has IParcelable Creator. Needed for re-hydrating an object; the framework finds the static
     * CREATOR by reflection, and the instance field creator refers to it.
     */
    public static final Parcelable.Creator<TestResultAddenda> CREATOR = new Parcelable.Creator<TestResultAddenda>() {
        public TestResultAddenda createFromParcel(Parcel in) {
            return new TestResultAddenda(in);
        }

        public TestResultAddenda[] newArray(int size) {
            return new TestResultAddenda[size];
        }
    };
    public Parcelable.Creator creator = CREATOR;

    /**
     * Accepts a parcel and uses it to build this class.
     * @param in The parcel to build a TestResultAddenda object from.
     */
    public TestResultAddenda(Parcel in) {
        long longDate = in.readLong();
        // -1 encodes a null date, matching writeToParcel.
        if (longDate != -1) dateTime = new Date(longDate);
        text = in.readString();
        name = in.readString();
    }


    /**
     * Parses a TestResultAddenda from xml, using the TestResultAddenda factory.
     *
     * @param parser The xml parser
     * @param startingTagName The name of the tag for which to add data.
     * @throws IOException
     * @throws XmlPullParserException
     */
    @SuppressWarnings({"QuestionableName", "ConstantConditions"})
    @Override
    public void parseXml(XmlPullParser parser, String startingTagName) throws IOException, XmlPullParserException {
        int event = parser.next();

        while (XmlUtils.shouldContinue(parser, event, startingTagName)) {
            if (event == XmlPullParser.START_TAG) {
                String localName = XmlUtils.currentLocalName(parser);
                if (localName.equalsIgnoreCase("Text")) {
                    setText(TextUtil.removeCarriageReturns(parser.nextText()));
                } else if (localName.equalsIgnoreCase("DateTime")) {
                    setDateTime(DateUtil.parseServerDate(parser.nextText()));
                } else if (localName.equalsIgnoreCase("Name")) {
                    // Carriage returns are stripped from Name as well as Text, though not trimmed.
                    setName(TextUtil.removeCarriageReturns(parser.nextText()));
                }
            }
            event = parser.next();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as read by TestResultAddenda(Parcel)
        out.writeLong(dateTime == null ? -1 : dateTime.getTime());
        out.writeString(text);
        out.writeString(name);
    }
}
