/*
 * Reads the children of a response element with a pull parser and keeps the OrganizationInfo
 * entries found under an organizations element. parseXml advances event by event until
 * XmlUtils.shouldContinue reports the return tag. Names are compared without regard to case, and
 * getOrganizations returns the internal list itself.
 */
package epic.mychart.android.library.community;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains the organizations with access to a requested feature
 */
public class OrganizationsWithAccessResponse implements XmlParsable
{
    /**
     * Organizations parsed from the response
     */
    private List organizations = new ArrayList<>();

    @Override
    public void parseXml(XmlPullParser parser, String returnTagName) throws IOException, XmlPullParserException
    {
        String localName;
        int event = parser.next();

        while (XmlUtils.shouldContinue(parser, event, returnTagName))
        {
            if (event == XmlPullParser.START_TAG)
            {
                localName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                if (localName.equalsIgnoreCase("organizations"))
                {

                    // Clearing first means a repeated organizations element replaces the earlier
                    // list instead of adding to it, so only the last one counts.
                    organizations.clear();
                    organizations.addAll(
                            XmlUtils.parseCollection(parser, "OrganizationInfo", "CommunityLinks", OrganizationInfo.class).getObjectList());

                }
            }

            event = parser.next();
        }
    }

    public List getOrganizations()
    {
        return organizations;
    }
}
