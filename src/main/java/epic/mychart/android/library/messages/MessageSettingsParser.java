/*
 * Reads message-composition settings from XML into an AttachmentSettings object and lists of pool
 * recipients, provider recipients and subject categories. Each list element is handed to
 * XmlUtils.parseCollection along with the child tag to collect and the list tag itself. The parsed
 * objects replace the list's contents. The getters return the live lists held in final fields, so
 * a later parse changes what earlier callers see.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageSettingsParser implements XmlParsable {
    private final AttachmentSettings attachmentSettings = new AttachmentSettings();
    private final ArrayList pools = new ArrayList<MessageRecipient>();
    private final ArrayList providers = new ArrayList<MessageRecipient>();
    private final ArrayList subjects = new ArrayList<Category>();

    public AttachmentSettings getAttachmentSettings() {
        return attachmentSettings;
    }

    public ArrayList getPools() {
        return pools;
    }

    public ArrayList getProviders() {
        return providers;
    }

    public ArrayList getSubjects() {
        return subjects;
    }

    @Override
    public void parseXml(XmlPullParser parser, String enclosingTag) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, enclosingTag)) {
            if (event == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US keeps matching independent of the device locale, so
                // PoolList and poollist both match.
                String tag = XmlUtils.currentLocalName(parser).toLowerCase(Locale.US);
                if (tag.equals("attachmentsettings")) {
                    // Unlike the list branches, the nested object is given the lowercase tag
                    // itself as its enclosing name.
                    attachmentSettings.parseXml(parser, "attachmentsettings");
                } else if (tag.equals("poollist")) {
                    pools.clear();
                    pools.addAll(XmlUtils.parseCollection(parser, "wpmessagerecipient", "poollist", MessageRecipient.class).getObjectList());
                } else if (tag.equals("providerlist")) {
                    providers.clear();
                    providers.addAll(XmlUtils.parseCollection(parser, "wpmessagerecipient", "providerlist", MessageRecipient.class).getObjectList());
                } else if (tag.equals("subjectlist")) {
                    subjects.clear();
                    subjects.addAll(XmlUtils.parseCollection(parser, "wpobject", "subjectlist", Category.class).getObjectList());
                }
            }
            event = parser.next();
        }
    }
}
