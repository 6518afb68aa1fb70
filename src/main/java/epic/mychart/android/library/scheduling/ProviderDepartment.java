/*
 * Parses one element that holds a Provider and a Department child, handing each child to that
 * type's own parseXml. Both fields start as empty objects, so the getters return an object even
 * when the element lacks that child. Tags other than the two are skipped.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One provider of a reviewed slot with the department the visit takes place in.
 */
public class ProviderDepartment implements XmlParsable
{
    private Provider provider = new Provider();
    private Department department = new Department();

    public Provider getProvider()
    {
        return provider;
    }

    public Department getDepartment()
    {
        return department;
    }

    @Override
    public void parseXml(XmlPullParser parser, String segmentName) throws IOException, XmlPullParserException
    {
        // The first next() steps past the segment's own start tag, so the loop looks only at its
        // contents.
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, segmentName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String name = XmlUtils.currentLocalName(parser);
                // Tag names are matched without regard to case.
                if (name.equalsIgnoreCase("Provider"))
                {
                    // The child's tag name is passed on so that its parser knows which end tag
                    // closes it; parsing then continues after that child.
                    provider.parseXml(parser, "Provider");
                }
                else if (name.equalsIgnoreCase("Department"))
                {
                    department.parseXml(parser, "Department");
                }
            }
            // Advancing at the end of each turn moves on to the next event, whether or not a child
            // was parsed.
            eventType = parser.next();
        }
    }
}
