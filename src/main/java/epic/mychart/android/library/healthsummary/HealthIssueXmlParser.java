package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HealthIssueXmlParser implements XmlParsable{
    private ArrayList healthIssues = new ArrayList<>();

    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        int eventType = parser.next();

        while (XmlUtils.shouldContinue(parser, eventType, endTag)) {
            // Matching is case-insensitive; a later "currenthealthissues" element replaces the
            // items parsed from an earlier one.
            if (eventType == XmlPullParser.START_TAG && XmlUtils.currentLocalName(parser).equalsIgnoreCase("currenthealthissues")) {
                healthIssues.clear();

                healthIssues.addAll(XmlUtils.parseCollection(parser, "CurrentHealthIssue",
                        "CurrentHealthIssues", HealthIssue.class).getObjectList());
            }

            eventType = parser.next();
        }
    }

    public ArrayList getHealthIssues() {
        return healthIssues;
    }
}
