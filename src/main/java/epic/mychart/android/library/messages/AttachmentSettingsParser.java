/*
 * Reads an XML fragment with a pull parser. Any attachmentsettings element goes to the
 * AttachmentSettings object this parser owns, and the text of a medicaladviceheader element is
 * kept as a string. Callers read both through the getters after parseXml returns. Tag names are
 * lowercased with US rules before matching, so element case does not matter, and other elements
 * are skipped.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AttachmentSettingsParser implements XmlParsable {
    private AttachmentSettings attachmentSettings = new AttachmentSettings();
    /**
     * Stays the empty string when the input has no medicaladviceheader element.
     */
    private String medicalAdviceHeader = "";

    public AttachmentSettings getAttachmentSettings () { return attachmentSettings; }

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
                    case "attachmentsettings":
                        attachmentSettings.parseXml(parser, "Settings");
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
