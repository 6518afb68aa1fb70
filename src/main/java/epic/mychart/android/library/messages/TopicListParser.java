/*
 * Reads customer service topics from XML. Each topiclist element is collected as
 * CustomerServiceTopic objects from its TopicOption children, replacing whatever an earlier
 * topiclist left. getTopics returns the live list held in the final field.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopicListParser implements XmlParsable {
    private final ArrayList topics = new ArrayList<>();

    @Override
    public void parseXml(XmlPullParser parser, String enclosingTag) throws IOException, XmlPullParserException {
        int event = parser.next();

        while (XmlUtils.shouldContinue(parser, event, enclosingTag)) {
            if (event == XmlPullParser.START_TAG) {
                // The variable holds the lowercased name of whatever tag was found, not only
                // topiclist; Locale.US keeps the comparison independent of the device locale.
                String topicList = XmlUtils.currentLocalName(parser).toLowerCase(Locale.US);

                if (topicList.equals("topiclist")) {
                    topics.clear();
                    topics.addAll(XmlUtils.parseCollection(parser, "TopicOption", "topiclist", CustomerServiceTopic.class).getObjectList());
                }
            }
            event = parser.next();
        }
    }

    public ArrayList getTopics() {
        return topics;
    }
}
