package epic.mychart.android.library.custominterfaces;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Should be implemented for items that can be parsed from an xml response
 */
public interface XmlParsable {
    /**
     * Reads this object's fields from the parser until the end tag named segmentName, which is the
     * enclosing tag rather than this object's own tag.
     */
    void parseXml(XmlPullParser parser, String segmentName) throws IOException, XmlPullParserException;
}
