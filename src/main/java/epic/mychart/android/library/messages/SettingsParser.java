/*
 * Reads a settings response from XML, handing a settings element to the MessageSettingsParser it
 * owns and keeping the text of a medicaladviceheader element. Tag names are US-lowercased before
 * the switch, so element case does not matter, and other elements are skipped. Callers read the
 * results through the getters after parseXml returns.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SettingsParser implements XmlParsable {
    private MessageSettingsParser settings = new MessageSettingsParser();
    /**
     * Stays the empty string when the input has no medicaladviceheader element.
     */
    private String medicalAdviceHeader = "";

    public MessageSettingsParser getSettings() {
        return settings;
    }

    public String getMedicalAdviceHeader() {
        return medicalAdviceHeader;
    }

    @Override
    public void parseXml(XmlPullParser parser, String enclosingTag) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, enclosingTag)) {
            if (event == XmlPullParser.START_TAG) {
                String tag = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                switch (tag) {
                    case "settings":
                        settings.parseXml(parser, "Settings");
                        break;
                    case "medicaladviceheader":
                        medicalAdviceHeader = parser.nextText();
                        break;
                }
            }
            event = parser.next();
        }
    }
}
