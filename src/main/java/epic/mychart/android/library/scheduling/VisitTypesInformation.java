/*
 * Reads whether a reason for visit can be scheduled, and the date span its slot search uses, from
 * the children of one segment. It matches names regardless of case and skips any others. Elements
 * the reply leaves out keep their defaults: false and null dates.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The reply of scheduling/visitTypes for one reason for visit: whether it can be scheduled, and
 * the span of dates its open slots are searched in.
 */
public class VisitTypesInformation implements XmlParsable
{
    private boolean schedulable;
    private Date startDate;
    private Date endDate;

    public boolean isSchedulable()
    {
        return schedulable;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public Date getEndDate()
    {
        return endDate;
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
                if (name.equalsIgnoreCase("IsSchedulable"))
                {
                    // Only the text "true", in any case, makes it schedulable; a missing or other
                    // value leaves it false.
                    schedulable = Boolean.parseBoolean(parser.nextText());
                }
                else if (name.equalsIgnoreCase("StartDate"))
                {
                    // Both ends of the span use the server date format, as the slot review's Date
                    // element does.
                    startDate = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                }
                else if (name.equalsIgnoreCase("EndDate"))
                {
                    endDate = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                }
            }
            // Moves past the end tag that nextText left the parser on.
            eventType = parser.next();
        }
    }
}
