/*
 * Parses the scheduling information reply into a permission flag and a list of reasons for visit.
 * Each value keeps its default, false and an empty list, when its element is missing, and the
 * elements may come in any order.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.customobjects.BundleBackedList;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The reply of scheduling/information: whether the patient may schedule, and the reasons for
 * visit to choose from.
 */
public class SchedulingInformation implements XmlParsable
{
    /**
     * Defaults to false, so a reply without a CanSchedule element does not allow scheduling.
     */
    private boolean canSchedule;
    private BundleBackedList<Category> reasons = new BundleBackedList<>();

    public boolean canSchedule()
    {
        return canSchedule;
    }

    public BundleBackedList<Category> getReasons()
    {
        return reasons;
    }

    @Override
    public void parseXml(XmlPullParser parser, String segmentName) throws IOException, XmlPullParserException
    {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, segmentName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String name = XmlUtils.currentLocalName(parser);
                if (name.equalsIgnoreCase("CanSchedule"))
                {
                    // Boolean.parseBoolean gives true only for the text "true" in any case; "1",
                    // "yes" or empty text all read as false.
                    canSchedule = Boolean.parseBoolean(parser.nextText());
                }
                else if (name.equalsIgnoreCase("Reasons"))
                {
                    // The reasons are Category elements inside the Reasons wrapper.
                    reasons = XmlUtils.parseList(parser, "Category", "Reasons", Category.class);
                }
            }
            eventType = parser.next();
        }
    }
}
