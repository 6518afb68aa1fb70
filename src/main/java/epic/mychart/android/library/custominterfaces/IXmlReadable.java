package epic.mychart.android.library.custominterfaces;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A model that reads its fields from the XML of a service reply.
 */
public interface IXmlReadable {
    /**
     * Reads this object's elements from the parser, up to the end of the element named
     * hintTagName.
     */
    void readFromXml(XmlPullParser xpp, String hintTagName) throws IOException, XmlPullParserException;
}
