package epic.mychart.android.library.todo.model;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.companion.model.Task;
import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A ToDoChangeAction element as the server sends it: one record shape for every action type, of
 * which only the fields of its ChangeActionType are filled. getAction turns it into the typed
 * action.
 */
public class ChangeActionWrapper implements XmlParsable {

    private ChangeActionType type = ChangeActionType.Unknown;

    // TasksAdded
    private List<Task> tasksAdded = new ArrayList<>();

    // MessageSent
    private boolean singleRecipientInfoAvailable;
    private Provider providerContacted;

    @Override
    public void parseXml(XmlPullParser parser, String segmentName) throws IOException, XmlPullParserException {
        // Moves past the segment's own start tag, then walks its children for as long as
        // XmlUtils.shouldContinue holds for segmentName.
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, segmentName)) {
            if (event == XmlPullParser.START_TAG) {
                String elementName = XmlUtils.currentLocalName(parser);
                if (StringUtils.isEqual(elementName, "ChangeActionType")) {
                    // The 0 default maps to Unknown through fromValue, as does any number with no
                    // constant, e.g. 5.
                    type = ChangeActionType.fromValue(TextUtil.parseIntOrDefault(parser.nextText(), 0));
                } else if (StringUtils.isEqual(elementName, "TasksAdded")) {
                    tasksAdded = XmlUtils.parseList(parser, "Task", "TasksAdded", Task.class).getItems();
                } else if (StringUtils.isEqual(elementName, "SingleRecipientInfoAvailable")) {
                    // Boolean.parseBoolean gives true only for "true", ignoring case; any other
                    // text, the empty string included, gives false.
                    singleRecipientInfoAvailable = Boolean.parseBoolean(parser.nextText());
                } else if (StringUtils.isEqual(elementName, "ProviderContacted")) {
                    providerContacted = new Provider();
                    providerContacted.parseXml(parser, "ProviderContacted");
                }
            }
            event = parser.next();
        }
    }

    /**
     * The typed action, or null for a type this version does not know.
     */
    @Nullable
    public ChangeAction getAction() {
        // Unknown falls to the default branch, so a change whose type was never read yields no
        // action.
        switch (type) {
            case TasksAdded:
                return new TasksAddedChangeAction(type, tasksAdded);
            case MessageSent:
                return new MessageSentChangeAction(type, singleRecipientInfoAvailable, providerContacted);
            default:
                return null;
        }
    }
}
