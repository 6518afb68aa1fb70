package epic.mychart.android.library.companion.model;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This represents a task.
 */
public class Task implements IParcelable {
    /**
     * This represents the completion status of a task.
     */
    public enum CompletionStatus {
        /**
         * SKIPPED uses 5, so codes 2 to 4 and any other unmatched value fall back to UNKNOWN.
         */
        INCOMPLETE(0L),
        COMPLETED(1L),
        SKIPPED(5L),
        UNKNOWN(-1L);

        /**
         * Returns UNKNOWN for any code without a constant, so a new server code never throws.
         */
        public static CompletionStatus fromValue(long value) {
            CompletionStatus status = UNKNOWN;

            for (CompletionStatus s : values()) {
                if (s.getValue() == value) {
                    status = s;
                    break;
                }
            }

            return status;
        }

        private final long mValue;

        CompletionStatus(long value) {
            mValue = value;
        }

        public long getValue() {
            return mValue;
        }
    }

    /**
     * This represents a task type.
     */
    public enum TaskType {
        /**
         * Codes are sparse; anything other than 1, 5, 6 or 22 becomes GENERIC through fromValue.
         */
        MAR(1L),
        FLOWSHEET(5L),
        EDUCATION(6L),
        QUESTIONNAIRE(22L),
        GENERIC(0L);

        private final long mValue;
        public long getValue() {
            return mValue;
        }

        public static TaskType fromValue(long value) {
            TaskType type = GENERIC;

            for (TaskType t : TaskType.values()) {
                if (t.getValue() == value) {
                    type = t;
                    break;
                }
            }

            return type;
        }

        TaskType(long value) {
            this.mValue = value;
        }
    }

    /**
     * Both fields start non-null so parse can set fields on mInfo and readTypedList can fill
     * mInstances directly.
     */
    private TaskInfo mInfo = new TaskInfo();
    private List<TaskInstance> mInstances = new ArrayList<>();

    /**
     * Standard constructor.
     */
    public Task() {

    }

    /**
     * Parcel constructor.
     *
     * @param in The parcel to read from.
     */
    public Task(Parcel in) {
        // The TaskInfo class loader is passed so the nested parcelable can be rebuilt; read order
        // must mirror writeToParcel.
        mInfo = in.readParcelable(TaskInfo.class.getClassLoader());
        in.readTypedList(mInstances, TaskInstance.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Info first, then the instance list; the Parcel constructor reads in this order.
        dest.writeParcelable(mInfo, flags);
        dest.writeTypedList(mInstances);
    }

    /**
     * This is the parse method used to parse XML into a {@link Task} object.
     *
     * @param parser The {@link XmlPullParser} to parse data from.
     * @param parentTag The parent of the tag for XML parsing.
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    public void parseXml(XmlPullParser parser, String parentTag) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, parentTag)) {
            if (event == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);
                // Tag names are matched with exact case through a string switch; unknown tags are
                // skipped.
                switch (name) {
                    case "TaskID":
                        mInfo.setTaskId(parser.nextText());
                        break;
                    case "DocType":
                        // Each nested object parses up to its own closing tag, so the loop resumes
                        // after that element.
                        Category category = new Category();
                        category.parseXml(parser, "DocType");

                        mInfo.setTypeFromCategory(category);
                        break;
                    case "Title":
                        mInfo.setTitle(parser.nextText());
                        break;
                    case "TaskDescription":
                        mInfo.setDescription(parser.nextText());
                        break;
                    case "FrequencyDescription":
                        mInfo.setFrequencyDescription(parser.nextText());
                        break;
                    case "TaskInstances":
                        // Replaces the instance list with the parsed items rather than adding to
                        // it.
                        setInstances(XmlUtils.parseList(parser, "TaskInstance", "TaskInstances", TaskInstance.class).getItems());
                        break;
                    // A later Medication, EducationPoint or QuestionnaireSeries element overwrites
                    // the earlier one on mInfo.
                    case "Medication":
                        Medication medication = new Medication();
                        medication.parseXml(parser, "Medication");

                        mInfo.setMedication(medication);
                        break;
                    case "EducationPoint":
                        EducationPoint educationPoint = new EducationPoint();
                        educationPoint.parseXml(parser, "EducationPoint");

                        mInfo.setEducationPoint(educationPoint);
                        break;
                    case "QuestionnaireSeries":
                        QuestionnaireSeries questionnaireSeries = new QuestionnaireSeries();
                        questionnaireSeries.parseXml(parser, "QuestionnaireSeries");

                        mInfo.setQuestionnaireSeries(questionnaireSeries);
                        break;
                }
            }
            event = parser.next();
        }
    }

    /**
     * This gets the list of {@link TaskInstance}s for a task.
     *
     * @return The list of {@link TaskInstance}s.
     */
    public List<TaskInstance> getInstances() {
        return mInstances;
    }

    /**
     * This sets the {@link TaskInstance}s for a {@link Task}.
     *
     * @param instances The instances to set the {@link TaskInstance}s to.
     */
    public void setInstances(List<TaskInstance> instances) {
        mInstances = instances;
    }

    /**
     * This gets the {@link TaskInfo} object for the {@link Task}.
     *
     * @return The {@link TaskInfo} object for the task.
     */
    public TaskInfo getInfo() {
        return mInfo;
    }

    /**
     * This gets the title of the task.
     *
     * @return The title of the task.
     */
    public String getTitle() {
        // The next three accessors delegate to mInfo, so they depend on it being non-null after
        // parcelling.
        return mInfo.getTitle();
    }

    /**
     * This gets the task description.
     *
     * @return The task description.
     */
    public String getDisplayDescription() {
        return mInfo.getDisplayDescription();
    }

    /**
     * This gets the task type.
     *
     * @return The type of task.
     */
    public TaskType getType() {
        return mInfo.getType();
    }

    /**
     * This is used in parcelling to generate this object from a {@link Parcelable}.
     */
    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
