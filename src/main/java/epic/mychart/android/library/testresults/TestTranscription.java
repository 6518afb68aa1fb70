/*
 * Holds one transcription's text and document id, filled either by parsing its XML element or by
 * reading a Parcel, and written back to a Parcel so it can pass between Android components.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains the text and documentId of a Transcription attached to a test
 */
public class TestTranscription implements IParcelable
{
    private String text;
    private String documentId;

    /**
     * Sets the documentId of the transcription
     * @param documentId the documentId of the transcription
     */
    public void setDocumentId(String documentId)
    {
        this.documentId = documentId;
    }

    public TestTranscription(){}

    /**
     * Reads fields in the same order writeToParcel writes them, documentId first and then text;
     * changing one order without the other would swap the two values.
     */
    public TestTranscription(Parcel source){
        this.documentId = source.readString();
        this.text = source.readString();
    }

    /**
     * Gets the text of the transcription
     * @return the text
     */
    public String getText()
    {
        return text;
    }

    /**
     * Moves past the opening tag, then reads child elements until XmlUtils.shouldContinue stops at
     * endTag. DocumentID and Text are matched ignoring case, and any other tag is skipped. The
     * text has its carriage returns removed, and a repeated tag overwrites the earlier value.
     */
    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException
    {
        int type = parser.next();
        while(XmlUtils.shouldContinue(parser, type, endTag))
        {
            if (type == XmlPullParser.START_TAG)
            {
                String localName = XmlUtils.currentLocalName(parser);
                if(localName.equalsIgnoreCase("DocumentID"))
                {
                    setDocumentId(parser.nextText());
                }
                else if(localName.equalsIgnoreCase("Text"))
                {
                    setText(TextUtil.removeCarriageReturns(parser.nextText()));
                }
            }
            type = parser.next();
        }
    }

    /**
     * Sets the text of the transcription
     * @param text the text
     */
    public void setText(String text)
    {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.documentId);
        dest.writeString(this.text);
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<TestTranscription> CREATOR = new Parcelable.Creator<TestTranscription>() {
        @Override
        public TestTranscription createFromParcel(Parcel source) {
            return new TestTranscription(source);
        }

        @Override
        public TestTranscription[] newArray(int size) {
            return new TestTranscription[size];
        }
    };
}
