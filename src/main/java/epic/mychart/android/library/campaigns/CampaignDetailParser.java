/*
 * Reads the campaign detail response by walking elements until XmlUtils.shouldContinue stops the
 * loop. It keeps the text of any element named campaigndetail, matched without regard to case. If
 * there are several such elements the last one wins. If there are none, the detail stays an empty
 * string.
 */
package epic.mychart.android.library.campaigns;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles parsing of the COPPER Campaigns Service campaign detail response.
 */
public class CampaignDetailParser implements XmlParsable{

    private String campaignDetail = "";

    @Override
    public void parseXml(XmlPullParser parser, String rootTagName) throws IOException, XmlPullParserException {
        for (int type = parser.next(); XmlUtils.shouldContinue(parser, type, rootTagName); type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                if (XmlUtils.currentLocalName(parser).equalsIgnoreCase("campaigndetail")) {
                    campaignDetail = parser.nextText();
                }
            }
        }
    }

    /**
     * Gets the campaign detail.
     */
    public String getCampaignDetail() {
        return campaignDetail;
    }
}
