/*
 * Collects a page of messages from XML and exposes the results through getters once parseXml
 * returns. The messagelist element becomes Message objects, nextmessagesmap becomes
 * IncrementalLoadingTracker objects, and loadmore becomes a flag. Matching uses the US-lowercased
 * local name, and other elements are skipped.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageListParser implements XmlParsable {
    private List messages = new ArrayList<Message>();
    private List trackers = new ArrayList<IncrementalLoadingTracker>();
    /**
     * Remains null when no loadmore element is seen, so callers must handle a third state besides
     * true and false.
     */
    private Boolean loadMore;

    public Boolean getLoadMore() {
        return loadMore;
    }

    public List getMessages() {
        return messages;
    }

    public List getTrackers() {
        return trackers;
    }

    @Override
    public void parseXml(XmlPullParser parser, String enclosingTag) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, enclosingTag)) {
            if (event == XmlPullParser.START_TAG) {
                String tag = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                switch (tag) {
                    case "messagelist":
                        // Clearing first means a repeated messagelist element replaces the earlier
                        // list instead of adding to it.
                        messages.clear();
                        messages.addAll(XmlUtils.parseCollection(parser, "Message", "MessageList", Message.class).getObjectList());
                        break;
                    case "nextmessagesmap":
                        trackers.clear();
                        trackers.addAll(XmlUtils.parseCollection(parser, "IncrementalLoadingTracker", "nextMessagesMap", IncrementalLoadingTracker.class).getObjectList());
                        break;
                    case "loadmore":
                        // Boolean.valueOf is true only for the text true in any letter case: True
                        // gives true, while 1 or yes give false.
                        loadMore = Boolean.valueOf(parser.nextText());
                        break;
                }
            }
            event = parser.next();
        }
    }
}
