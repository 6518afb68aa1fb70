/*
 * Collects the allergy objects found under an Allergies element while reading XML up to the given
 * end tag.
 */
package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AllergyXmlParser implements XmlParsable{
    private ArrayList allergies = new ArrayList<>();

    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        int eventType = parser.next();

        while(XmlUtils.shouldContinue(parser, eventType, endTag)) {
            // The tag match ignores case. Each match clears the list first, so only the last
            // Allergies element's items remain.
            if(eventType == XmlPullParser.START_TAG && XmlUtils.currentLocalName(parser).equalsIgnoreCase("allergies")) {
                allergies.clear();

                allergies.addAll(XmlUtils.parseCollection(parser, "Allergy", "Allergies", Allergy.class).getObjectList());
            }

            eventType = parser.next();
        }
    }

    /**
     * Returns the field itself, so a later parseXml call changes the list callers already hold.
     */
    public ArrayList getAllergies() {
        return allergies;
    }
}
