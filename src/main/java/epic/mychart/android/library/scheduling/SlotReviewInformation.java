/*
 * Fills a slot review from the pull parser's events for one segment, one field per child element,
 * matched by local name regardless of case. parseXml starts with the parser on the segment's start
 * tag and reads until XmlUtils.shouldContinue stops it. The visit type and provider department
 * parsers take over the parser and return it at the end of their own element. Fields whose element
 * is missing keep their defaults: blank strings, false, null dates and empty lists.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.clinical.VisitType;
import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The reply of scheduling/slotReview for one slot: the problem that keeps it from being booked
 * (blank when it can be), the visit, where and with whom it is, warnings and instructions.
 */
public class SlotReviewInformation implements XmlParsable
{
    /**
     * Stays blank when the reply has no ProblemCode element.
     */
    private String problemCode = "";
    private VisitType visitType = new VisitType();
    private boolean commentsRequired;
    private Date date;
    private Date time;
    private final ArrayList<ProviderDepartment> providerDepartments = new ArrayList<>();
    private final ArrayList<String> warnings = new ArrayList<>();
    private String instructions = "";

    public String getProblemCode()
    {
        return problemCode;
    }

    public VisitType getVisitType()
    {
        return visitType;
    }

    public boolean isCommentsRequired()
    {
        return commentsRequired;
    }

    public Date getDate()
    {
        return date;
    }

    public Date getTime()
    {
        return time;
    }

    public ArrayList<ProviderDepartment> getProviderDepartments()
    {
        return providerDepartments;
    }

    public ArrayList<String> getWarnings()
    {
        return warnings;
    }

    public String getInstructions()
    {
        return instructions;
    }

    @Override
    public void parseXml(XmlPullParser parser, String segmentName) throws IOException, XmlPullParserException
    {
        // The first next() moves past the segment's own start tag, so the loop sees only its
        // content.
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, segmentName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String name = XmlUtils.currentLocalName(parser);
                if (name.equalsIgnoreCase("ProblemCode"))
                {
                    // nextText leaves the parser on the element's end tag, so the next() at the
                    // loop's end moves on to what follows.
                    problemCode = parser.nextText();
                }
                else if (name.equalsIgnoreCase("VisitType"))
                {
                    // Parses into the VisitType instance created with the field, so a repeated
                    // VisitType element is parsed into that same object.
                    visitType.parseXml(parser, "VisitType");
                }
                else if (name.equalsIgnoreCase("CommentsRequired"))
                {
                    // Boolean.parseBoolean gives true only for the text "true" in any case; "1",
                    // "yes" or blank give false.
                    commentsRequired = Boolean.parseBoolean(parser.nextText());
                }
                else if (name.equalsIgnoreCase("Date"))
                {
                    date = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                }
                else if (name.equalsIgnoreCase("Time"))
                {
                    time = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_TIME);
                }
                else if (name.equalsIgnoreCase("ProviderDepartments"))
                {
                    // addAll appends, so a second ProviderDepartments element adds to the first
                    // one's entries instead of replacing them.
                    providerDepartments.addAll(XmlUtils.parseList(parser, "ProviderDepartment", "ProviderDepartments", ProviderDepartment.class).getItems());
                }
                else if (name.equalsIgnoreCase("Warnings"))
                {
                    XmlUtils.collectStrings(parser, eventType, warnings, "Warnings");
                }
                else if (name.equalsIgnoreCase("Instructions"))
                {
                    instructions = parser.nextText();
                }
            }
            // Advancing only here, after a branch has consumed its element, handles each event
            // once.
            eventType = parser.next();
        }
    }
}
