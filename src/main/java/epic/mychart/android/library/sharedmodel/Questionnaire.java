/*
 * Models one questionnaire entry: its ID, name, context and context ID, and whether it has been
 * filled and can be reviewed. The entry is filled either by parseXml from child tags or by the
 * Parcel constructor. writeToParcel and that constructor must list the four strings and then the
 * two packed booleans in the same order. Any tag that never appears leaves its field null or
 * false.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The model class for a single Questionnaire.
 */
public class Questionnaire implements IParcelable {
    private String id;
    private String name;
    private boolean beenFilled;
    private boolean canBeReviewed;
    private String context;
    private String contextId;

    public Questionnaire() {}

    //region XML Parsing
    @Override
    public void parseXml(XmlPullParser parser, String endNode) throws IOException, XmlPullParserException {
        // Reads events until XmlUtils.shouldContinue stops at endNode, taking the text of each
        // recognised child element.
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, endNode)) {
            if (event == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.currentLocalName(parser);
                // Tag names are compared ignoring case. If a tag repeats, the later value
                // overwrites the earlier one.
                if (tagName.equalsIgnoreCase("ID")) {
                    id = parser.nextText();
                } else if (tagName.equalsIgnoreCase("Name")) {
                    name = parser.nextText();
                } else if (tagName.equalsIgnoreCase("BeenFilled")) {
                    // Only "true" in any letter case gives true; any other text, such as "1",
                    // gives false.
                    beenFilled = Boolean.valueOf(parser.nextText());
                } else if (tagName.equalsIgnoreCase("CanBeReviewed")) {
                    canBeReviewed = Boolean.valueOf(parser.nextText());
                } else if (tagName.equalsIgnoreCase("Context")) {
                    context = parser.nextText();
                } else if (tagName.equalsIgnoreCase("ContextID")) {
                    contextId = parser.nextText();
                }
            }
            event = parser.next();
        }
    }
    //endregion

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four strings are written in this order and the Parcel constructor reads them back in
        // the same order.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.context);
        dest.writeString(this.contextId);
        // Both flags go into a single two-element array: index 0 is beenFilled and index 1 is
        // canBeReviewed.
        dest.writeBooleanArray(new boolean[] {this.beenFilled, this.canBeReviewed});
    }

    public Questionnaire(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.context = in.readString();
        this.contextId = in.readString();
        // The length must be 2 to match the written array, or Android's readBooleanArray will not
        // fill it.
        boolean[] bools = new boolean[2];
        in.readBooleanArray(bools);
        this.beenFilled = bools[0];
        this.canBeReviewed = bools[1];
    }

    public static final Creator<Questionnaire> CREATOR = new Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };
    //endregion

    //region Getters
    public boolean isBeenFilled() {
        return beenFilled;
    }
    //endregion
}
