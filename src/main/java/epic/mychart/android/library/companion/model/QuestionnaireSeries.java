package epic.mychart.android.library.companion.model;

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
 * Represents the answer ID and any questionnaires that are part of a questionnaire series related
 * to a task.
 */
public class QuestionnaireSeries implements IParcelable {
    private String seriesAnswerId;
    /**
     * Stays null until parsed or read from a parcel; a constructed series has no list.
     */
    private List<String> questionnaireIds;

    /**
     * Standard constructor.
     */
    public QuestionnaireSeries() {

    }

    /**
     * Parcel constructor.
     *
     * @param in The {@link Parcel} to read from.
     */
    public QuestionnaireSeries(Parcel in) {
        seriesAnswerId = in.readString();
        // A new list is needed because readStringList fills an existing list.
        questionnaireIds = new ArrayList<>();
        in.readStringList(questionnaireIds);
    }

    /**
     * Gets the questionnaire series answer ID, or an empty string if it is not set.
     */
    public String getSeriesAnswerId() {
        // Callers get an empty string in place of null, so they need no null check.
        return (seriesAnswerId != null) ? seriesAnswerId : "";
    }

    /**
     * Gets the questionnaire IDs.
     */
    public List<String> getQuestionnaireIds() {
        return questionnaireIds;
    }

    /**
     * Parses the questionnaire series from XML.
     *
     * @param parser The {@link XmlPullParser} used to parse the XML.
     * @param parentTag The tag that encloses the questionnaire series.
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    public void parseXml(XmlPullParser parser, String parentTag) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, parentTag)) {
            if (event == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);

                if (name.equalsIgnoreCase("SeriesAnswerID")) {
                    this.seriesAnswerId = parser.nextText();
                }
                else if (name.equalsIgnoreCase("QuestionnaireIDs")) {
                    // Each QuestionnaireIDs element replaces the list, so a repeated element keeps
                    // only the last one's IDs.
                    questionnaireIds = new ArrayList<>();
                    // The current event is passed so the helper starts from this start tag and
                    // reads until the closing QuestionnaireIDs tag.
                    XmlUtils.collectStrings(parser, event, questionnaireIds, "QuestionnaireIDs");
                }
            }
            event = parser.next();
        }
    }

    /**
     * This implements {@link IParcelable#writeToParcel(Parcel, int)}.
     *
     * @param dest  The destination data object to write to.
     * @param flags This is always ignored by this implementation.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The answer ID goes first and the ID list second, matching the Parcel constructor.
        dest.writeString(this.seriesAnswerId);
        dest.writeStringList(this.questionnaireIds);
    }

    /**
     * This implements {@link android.os.Parcelable.Creator}.
     */
    public static final Parcelable.Creator<QuestionnaireSeries> CREATOR = new Parcelable.Creator<QuestionnaireSeries>() {
        @Override
        public QuestionnaireSeries createFromParcel(Parcel source) {
            return new QuestionnaireSeries(source);
        }

        @Override
        public QuestionnaireSeries[] newArray(int size) {
            return new QuestionnaireSeries[size];
        }
    };

    /**
     * This overrides {@link Parcelable#describeContents()}.
     *
     * @return Always returns 0 in this implementation.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
