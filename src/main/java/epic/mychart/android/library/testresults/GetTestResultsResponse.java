/*
 * Reads a test results reply by sending each list element to one of two list readers. Every child
 * of Results becomes a TestResultHeader, and every child of NextLabMaps or Trackers becomes an
 * IncrementalLoadingTracker, each parsed up to its own end tag. Both lists only grow, so parsing a
 * second reply into the same object appends to the first one's entries.
 */
package epic.mychart.android.library.testresults;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The H2G (2017) test results list response: one page of result headers, across organizations,
 * and the per-organization paging trackers the next request echoes back.
 */
public class GetTestResultsResponse implements XmlParsable {

    /**
     * The list lives inside the Results holder, and getItems returns the list itself, so callers
     * see and can change the parsed headers.
     */
    private final Results results = new Results();
    private final List<IncrementalLoadingTracker> trackers = new ArrayList<>();

    public Results getResults() {
        return results;
    }

    public List<IncrementalLoadingTracker> getTrackers() {
        return trackers;
    }

    @Override
    public void parseXml(XmlPullParser parser, String segmentName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, segmentName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);
                if ("Results".equalsIgnoreCase(name)) {
                    parseResults(parser, name);
                } else if ("NextLabMaps".equalsIgnoreCase(name) || "Trackers".equalsIgnoreCase(name)) {
                    parseTrackers(parser, name);
                }
            }
            eventType = parser.next();
        }
    }

    private void parseResults(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, tag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);
                // The child's name is not checked: any element inside Results is parsed as a
                // header. Its own name is passed as the segment, so the header reads until that
                // element closes.
                TestResultHeader header = new TestResultHeader();
                header.parseXml(parser, name);
                results.items.add(header);
            }
            eventType = parser.next();
        }
    }

    private void parseTrackers(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, tag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);
                // As with the headers, each child element yields one tracker whatever its name,
                // and trackers are kept in reply order.
                IncrementalLoadingTracker tracker = new IncrementalLoadingTracker();
                tracker.parseXml(parser, name);
                trackers.add(tracker);
            }
            eventType = parser.next();
        }
    }

    /**
     * The page of result headers.
     */
    public static class Results {
        private final ArrayList<TestResultHeader> items = new ArrayList<>();

        public ArrayList<TestResultHeader> getItems() {
            return items;
        }
    }
}
