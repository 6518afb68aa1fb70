/*
 * Reads the campaign list response. Each Campaigns element, matched without regard to case, has
 * its CampaignCard children parsed through XmlUtils.parseCollection into the list, which
 * getCampaigns returns directly.
 */
package epic.mychart.android.library.campaigns;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CampaignListParser implements XmlParsable{

    /**
     * Starts empty, so a response without a Campaigns element yields an empty list.
     */
    private List<CampaignCard> campaigns = new ArrayList<CampaignCard>();

    public List<CampaignCard> getCampaigns(){
        return campaigns;
    }

    @Override
    public void parseXml(XmlPullParser parser, String rootTagName) throws IOException, XmlPullParserException {
        for (int type = parser.next(); XmlUtils.shouldContinue(parser, type, rootTagName); type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                if (XmlUtils.currentLocalName(parser).equalsIgnoreCase("Campaigns")) {
                    // Clearing first means a later Campaigns element replaces the earlier cards
                    // instead of being appended to them.
                    campaigns.clear();
                    ObjectContainer campaignCardContainer = XmlUtils.parseCollection(parser, "CampaignCard", "Campaigns", CampaignCard.class);
                    campaigns.addAll(campaignCardContainer.getObjectList());
                }
            }
        }
    }
}
