/*
 * Carries one history questionnaire's name, ID, filled and reviewable flags, and context type and
 * ID, loaded by parseXml from server XML or rebuilt from a Parcel. parseXml matches tag names
 * exactly, case included, and leaves a field untouched if its tag never appears. writeToParcel and
 * the Parcel constructor share one field order, with both flags packed into a single two-element
 * boolean array.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for History Questionnaires
 */
public class HistoryQuestionnaire implements IParcelable
{
    private String name;
    private String questionnaireId;
    /**
     * Set from the BeenFilled text with Boolean.valueOf, which yields true only for "true" in any
     * letter case; any other text, including empty text, gives false.
     */
    private boolean beenFilled;
    private boolean canBeReviewed;
    /**
     * Filled from the Context tag as raw text, paired with contextId from the ContextID tag.
     */
    private String contextType;
    private String contextId;

    /**
     * Constructor for a {@code HistoryQuestionnaire}
     */
    public HistoryQuestionnaire()
    {

    }

    /**
     * Whether or not the questionnaire has been filled
     * @return Whether or not the questionnaire has been filled
     */
    public boolean isBeenFilled()
    {
        return beenFilled;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException
    {
        for (int type = parser.next(); XmlUtils.shouldContinue(parser, type, endTag);
             type = parser.next())
        {
            if (type == XmlPullParser.START_TAG)
            {
                String tag = XmlUtils.currentLocalName(parser);
                // The match is exact and case-sensitive, so a tag spelled "Id" or "id" falls
                // through and questionnaireId stays null.
                if (tag.equals("ID"))
                {
                    questionnaireId = parser.nextText();
                }
                else if (tag.equals("Name"))
                {
                    name = parser.nextText();
                }
                else if (tag.equals("BeenFilled"))
                {
                    beenFilled = Boolean.valueOf(parser.nextText());
                }
                else if (tag.equals("CanBeReviewed"))
                {
                    canBeReviewed = Boolean.valueOf(parser.nextText());
                }
                else if (tag.equals("Context"))
                {
                    contextType = parser.nextText();
                }
                else if (tag.equals("ContextID"))
                {
                    contextId = parser.nextText();
                }
            }
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Constructor from a Parcel
     * @param source The parcel from which to make a {@code HistoryQuestionnaire}
     */
    public HistoryQuestionnaire(Parcel source)
    {
        contextType = source.readString();
        contextId = source.readString();
        questionnaireId = source.readString();
        // Both flags travel as one array, index 0 beenFilled and index 1 canBeReviewed;
        // readBooleanArray needs this length to equal the length writeToParcel wrote.
        boolean[] bools = new boolean[2];
        source.readBooleanArray(bools);
        beenFilled = bools[0];
        canBeReviewed = bools[1];
        name = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order is context type, context ID, questionnaire ID, flags, then name; the Parcel
        // constructor reads in this same order, and changing one side alone would misassign
        // fields.
        dest.writeString(contextType);
        dest.writeString(contextId);
        dest.writeString(questionnaireId);
        boolean[]bools = new boolean[2];
        bools[0] = beenFilled;
        bools[1] = canBeReviewed;
        dest.writeBooleanArray(bools);
        dest.writeString(name);
    }

    public static final Creator<HistoryQuestionnaire> CREATOR = new Creator<HistoryQuestionnaire>()
    {
        @Override
        public HistoryQuestionnaire createFromParcel(Parcel source)
        {
            return new HistoryQuestionnaire(source);
        }

        @Override
        public HistoryQuestionnaire[] newArray(int size)
        {
            return new HistoryQuestionnaire[size];
        }
    };
}
