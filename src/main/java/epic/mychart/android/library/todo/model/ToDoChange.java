/*
 * Holds one to-do change, filled either from XML by parseXml or from a Parcel: its id, date text,
 * instant, reasons, viewed flag and change actions. Actions are parceled split by subclass,
 * tasks-added first and message-sent second. Any other ChangeAction subclass is not written, and
 * unparceling rebuilds the list grouped by type rather than in its original interleaved order. The
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package epic.mychart.android.library.todo.model;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ToDoChange implements IParcelable {

    private List<ChangeAction> actions;
    private String changeId;
    private Date changeInstant;
    private String changeDate;
    private List<String> changeReasons;
    private boolean viewedByUser;

    public ToDoChange() {
    }

    public ToDoChange(Parcel parcel) {
        this.changeId = parcel.readString();
        this.changeDate = parcel.readString();

        boolean[] b = new boolean[1];
        parcel.readBooleanArray(b);
        this.viewedByUser = b[0];

        // writeToParcel writes -1 for a missing instant. Any value that is not positive, including
        // an instant at the epoch, leaves changeInstant null.
        long instant = parcel.readLong();
        if (instant > 0) {
            this.changeInstant = new Date(instant);
        }

        changeReasons = new ArrayList<>();
        parcel.readStringList(changeReasons);

        // The two typed lists are read in the order writeToParcel writes them.
        ArrayList<TasksAddedChangeAction> tasksAdded = new ArrayList<>();
        ArrayList<MessageSentChangeAction> messageSent = new ArrayList<>();

        parcel.readTypedList(tasksAdded, TasksAddedChangeAction.CREATOR);
        parcel.readTypedList(messageSent, MessageSentChangeAction.CREATOR);

        actions = new ArrayList<>();

        // The rebuilt list puts all tasks-added actions before all message-sent ones.
        actions.addAll(tasksAdded);
        actions.addAll(messageSent);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(changeId);
        dest.writeString(changeDate);
        dest.writeBooleanArray(new boolean[]{viewedByUser});
        // -1 marks a missing instant for the reader.
        dest.writeLong(changeInstant == null ? -1 : changeInstant.getTime());

        dest.writeStringList(changeReasons);

        // Actions are written grouped by type, matching the order they are read back
        List<TasksAddedChangeAction> listTasksAdded = getActionsOfType(TasksAddedChangeAction.class);
        List<MessageSentChangeAction> listMessageSent = getActionsOfType(MessageSentChangeAction.class);

        dest.writeTypedList(listTasksAdded);
        dest.writeTypedList(listMessageSent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // Reads events until XmlUtils.shouldContinue reports the end of tag. Elements with other
        // names are passed over, but their children are still visited.
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, tag)) {
            if (event == XmlPullParser.START_TAG) {
                String elementName = XmlUtils.currentLocalName(parser);
                if (StringUtils.isEqual(elementName, "ChangeID")) {
                    setChangeId(parser.nextText());
                } else if (StringUtils.isEqual(elementName, "ChangeDAT")) {
                    setChangeDate(parser.nextText());
                } else if (StringUtils.isEqual(elementName, "ViewedByUser")) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text gives false.
                    setViewedByUser(Boolean.valueOf(parser.nextText()));
                } else if (StringUtils.isEqual(elementName, "ChangeInstant")) {
                    setChangeInstant(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormat.ISO_8601));
                } else if (StringUtils.isEqual(elementName, "ChangeReason")) {
                    // A ChangeReason element starts a new list, discarding any reasons gathered
                    // earlier, before collectStrings fills it.
                    changeReasons = new ArrayList<>();
                    XmlUtils.collectStrings(parser, event, changeReasons, "ChangeReason");
                } else if (StringUtils.isEqual(elementName, "ChangeActions")) {
                    // Each parsed wrapper is unwrapped into actions by setActions.
                    setActions(XmlUtils.parseList(parser, "ToDoChangeAction", "ChangeActions", ChangeActionWrapper.class).getItems());
                }
            }
            event = parser.next();
        }
    }

    private void setActions(List<ChangeActionWrapper> actionWrappers) {
        // Replaces any earlier actions. A wrapper whose action is null adds a null entry, which
        // getActionsOfType then skips.
        actions = new ArrayList<>();
        for (int i = 0; i < actionWrappers.size(); i++) {
            ChangeActionWrapper wrapper = actionWrappers.get(i);
            actions.add(wrapper.getAction());
        }
    }

    public List<ChangeAction> getActions() {
        return actions;
    }

    public Date getChangeInstant() {
        return changeInstant;
    }

    private void setChangeInstant(Date changeInstant) {
        this.changeInstant = changeInstant;
    }

    /**
     * Joins the reasons with newlines, for example "A" and "B" become "A\nB". This returns an
     * empty string if the change was neither parsed with reasons nor unparceled.
     */
    public String getChangeReasonText() {
        StringBuilder changeReasonsFormatted = new StringBuilder();
        if (changeReasons == null) { return changeReasonsFormatted.toString(); }
        for (String reason : changeReasons) {
            if (changeReasonsFormatted.length() > 0) { changeReasonsFormatted.append("\n"); }
            changeReasonsFormatted.append(reason);
        }
        return changeReasonsFormatted.toString();
    }

    public String getChangeId() {
        return changeId;
    }

    private void setChangeId(String changeId) {
        this.changeId = changeId;
    }

    public String getChangeDate() {
        return changeDate;
    }

    private void setChangeDate(String changeDate) {
        this.changeDate = changeDate;
    }

    public boolean isViewedByUser() {
        return viewedByUser;
    }

    public void setViewedByUser(boolean viewedByUser) {
        this.viewedByUser = viewedByUser;
    }

    /**
     * Keeps the order of actions, and includes subclasses of type. This returns an empty list if
     * actions was never set.
     */
    public <T extends ChangeAction> List<T> getActionsOfType(Class<T> type) {
        List<T> list = new ArrayList<>();

        // The null check in the loop condition lets a change with no actions return an empty list.
        for (int i = 0; actions != null && i < actions.size(); i++) {
            if (type.isInstance(actions.get(i))) {
                // The cast cannot fail, because isInstance was checked on the same element.
                list.add((T) actions.get(i));
            }
        }

        return list;
    }

    public static final Parcelable.Creator<ToDoChange> CREATOR = new Parcelable.Creator<ToDoChange>() {
        public ToDoChange createFromParcel(Parcel in) {
            return new ToDoChange(in);
        }

        public ToDoChange[] newArray(int size) {
            return new ToDoChange[size];
        }
    };
}
