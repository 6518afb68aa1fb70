/*
 * Task is a to-do item that Gson fills from the server's field names and that Android can pass
 * between components as a Parcel. getTaskDetails turns the item's specific fields into one
 * TaskDetails object the first time it is called, and that object is then reused. The Parcel
 * constructor must read values in exactly the order writeToParcel writes them, including the two
 * booleans that are packed into one array. The nested enums turn server category numbers into a
 * task type, a status and an appointment modality, and each falls back to a default when the
 * number is not recognized.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Model class for a generic todo item.
 */
public class Task implements Parcelable {

    @SerializedName("TaskID")
    private String _taskID;

    @SerializedName("DocType")
    private Category _docType;

    @SerializedName("Title")
    private String _title;

    @SerializedName("TaskDescription")
    private String _description;

    @SerializedName("FrequencyID")
    private String _frequencyID;

    @SerializedName("FrequencyDescription")
    private String _frequencyDescription;

    @SerializedName("Medication")
    private Medication _med;

    @SerializedName("EducationPoint")
    private EducationPoint _educationPoint;

    @SerializedName("QuestionnaireSeries")
    private QuestionnaireSeries _questionnaireSeries;

    @SerializedName("IsFlowsheetThresholdTask")
    private Boolean _isFlowsheetThresholdTask = false;

    /**
     * Has no SerializedName, unlike the other fields. It stays null until the first getTaskDetails
     * call and is included in the parcel, so a restored task keeps any details that were built
     * before it was written.
     */
    private TaskDetails taskDetails;

    @SerializedName("FlowsheetRows")
    private List<FlowsheetRow> _flowsheetRows = new ArrayList<>();

    @SerializedName("TaskInstances")
    private List<TaskInstance> _taskInstances = new ArrayList<>();

    @SerializedName("StartInstant")
    private Date _startInstant;

    @SerializedName("Occurrences")
    private int _occurrences = 0;

    @SerializedName("EpisodeID")
    private String _episodeId;

    @SerializedName("IsPatientCreated")
    protected Boolean _isPatientCreated = false;

    @SerializedName("AppointmentModality")
    private Category _apptModality;

    @SerializedName("ReasonForVisitID")
    private String _rfvID;

    /**
     * Get the task details object associated with this instance of the Task, building it from the task's fields on first use.
     * @return the task details object.
     */
    public TaskDetails getTaskDetails() {
        // The details are built only once, so a later setTitle, setDescription, setStartInstant or
        // setOccurrences call changes the field but not the cached TaskDetails.
        if(taskDetails == null) {
            taskDetails = new TaskDetails();
            taskDetails.setKey(_taskID);
            taskDetails.setCategory(getTaskType());
            taskDetails.setTitle(_title);
            taskDetails.setDescription(_description);
            // From here on the fields go into general-purpose slots whose names differ from the
            // source fields. The frequency description becomes the note, the frequency ID the
            // detail, the threshold flag urgent, the rows the items and the start instant the due
            // date. Occurrences become the priority, the episode ID the summary, the
            // patient-created flag dismissed, the modality the state and the reason-for-visit ID
            // the reference.
            taskDetails.setNote(_frequencyDescription);
            taskDetails.setQuestionnaireSeries(_questionnaireSeries);
            taskDetails.setEducationPoint(_educationPoint);
            taskDetails.setMedication(_med);
            taskDetails.setDetail(_frequencyID);
            taskDetails.setUrgent(_isFlowsheetThresholdTask);
            taskDetails.setItems(_flowsheetRows);
            taskDetails.setDueDate(_startInstant);
            taskDetails.setPriority(_occurrences);
            taskDetails.setSummary(_episodeId);
            taskDetails.setDismissed(_isPatientCreated);
            taskDetails.setState(getAppointmentModality());
            taskDetails.setReference(_rfvID);
        }
        return taskDetails;
    }

    /**
     * Returns the task type.
     * @return Return the task type.
     */
    public TaskType getTaskType() {
        // A missing DocType and an unrecognized category value both give GENERIC. For example, a
        // value of 22 gives QUESTIONNAIRE and a value of 7 gives GENERIC.
        return _docType == null ? TaskType.GENERIC : TaskType.fromCategoryValue(_docType.getValue());
    }

    public void setTitle(String title) {
        this._title = title;
    }

    /**
     * Returns the task title.
     * @return task title.
     */
    public String getTitle() {
        return _title;
    }


    public void setDescription(String description) {
        this._description = description;
    }

    /**
     * Returns the task description.
     * @return task description.
     */
    public String getDescription() {
        return _description;
    }

    public void setStartInstant(Date startInstant) {
        _startInstant = startInstant;
    }

    /**
     * Returns the start instant.
     * @return the start instant.
     */
    public Date getStartInstant() {
        return _startInstant;
    }

    /**
     * A list of task instances associated with this task.
     * @return a list of associated task instances.
     */
    public List getTaskInstances() {
        // Returns the field itself rather than a copy, so a caller's changes to the list alter
        // this task and the data later written to a parcel.
        return _taskInstances;
    }

    public void setOccurrences(int occurrences) {
        this._occurrences = occurrences;
    }

    /**
     * Returns the task occurrences.
     * @return task occurrences.
     */
    public int getOccurrences() {
        return _occurrences;
    }

    public String getTaskId() {
        return _taskID;
    }

    public AppointmentModality getAppointmentModality() {
        // A missing category gives UNKNOWN. Otherwise only the value 1 maps to VIDEO_VISIT, and
        // any other value gives UNKNOWN.
        if (_apptModality == null) {
            return AppointmentModality.UNKNOWN;
        }

        return AppointmentModality.fromCategoryValue(_apptModality.getValue());
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(_taskID);
        parcel.writeParcelable(_docType, flags);
        parcel.writeString(_title);
        parcel.writeString(_description);
        parcel.writeString(_frequencyID);
        parcel.writeString(_frequencyDescription);
        parcel.writeParcelable(_med, flags);
        parcel.writeParcelable(_educationPoint, flags);
        parcel.writeParcelable(_questionnaireSeries, flags);
        // The flags are written between the questionnaire series and the task details, and
        // readFlags must read them at that same position.
        writeFlags(parcel);
        // This may be null if getTaskDetails was never called. It is then read back as null and
        // rebuilt on demand after unparceling.
        parcel.writeParcelable(taskDetails, flags);
        parcel.writeTypedList(_flowsheetRows);
        parcel.writeTypedList(_taskInstances);
        ToDoUtils.writeDate(parcel, _startInstant);
        parcel.writeInt(_occurrences);
        parcel.writeString(_episodeId);
        parcel.writeParcelable(_apptModality, flags);
        parcel.writeString(_rfvID);
    }

    /**
     * Both Boolean fields are unboxed into a two-element array, with the threshold flag at index 0
     * and patient-created at index 1.
     */
    private void writeFlags(Parcel parcel) {
        boolean[] flags = new boolean[2];
        flags[0] = _isFlowsheetThresholdTask;
        flags[1] = _isPatientCreated;

        parcel.writeBooleanArray(flags);
    }

    /**
     * Android looks up this public static field by name to rebuild Task objects from a Parcel, and
     * it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {


        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    /**
     * With this constructor available, fields that the JSON leaves out keep their initializer
     * defaults, such as empty lists, false flags and zero occurrences.
     */
    public Task() {
    }

    /**
     * Each read here mirrors one write in writeToParcel. A new field must be added at the same
     * position in both methods, or every value after it will be read out of place.
     */
    public Task(Parcel parcel) {
        _taskID = parcel.readString();
        _docType = parcel.readParcelable(Category.class.getClassLoader());
        _title = parcel.readString();
        _description = parcel.readString();
        _frequencyID = parcel.readString();
        _frequencyDescription = parcel.readString();
        _med = parcel.readParcelable(Medication.class.getClassLoader());
        _educationPoint = parcel.readParcelable(EducationPoint.class.getClassLoader());
        _questionnaireSeries = parcel.readParcelable(QuestionnaireSeries.class.getClassLoader());
        readFlags(parcel);
        taskDetails = parcel.readParcelable(TaskDetails.class.getClassLoader());
        // Field initializers run before this body, so both lists already exist when readTypedList
        // fills them.
        parcel.readTypedList(_flowsheetRows, FlowsheetRow.CREATOR);
        parcel.readTypedList(_taskInstances, TaskInstance.CREATOR);
        setStartInstant(ToDoUtils.readDate(parcel));
        _occurrences = parcel.readInt();
        _episodeId = parcel.readString();
        _apptModality = parcel.readParcelable(Category.class.getClassLoader());
        _rfvID = parcel.readString();
    }

    private void readFlags(Parcel parcel) {
        boolean[] flags = new boolean[2];
        // The array size must match the two values written by writeFlags.
        parcel.readBooleanArray(flags);
        _isFlowsheetThresholdTask = flags[0];
        _isPatientCreated = flags[1];
    }

    /**
     * Simple enumeration for the different supported types of todo items.
     */
    public enum TaskType {
        /**
         * The numbers are category values compared against server data. GENERIC and OVERALL use 0
         * and -1.
         */
        MAR(1),
        FLOWSHEET(5),
        EDUCATION(6),
        QUESTIONNAIRE(22),
        APPOINTMENT(23),
        LINK(26),
        GENERIC(0),
        OVERALL(-1);

        private final long _val;

        TaskType(long val) {
            _val = val;
        }

        /**
         * Returns the TaskType matching the given category value.
         * @return a TaskType.
         */
        public static TaskType fromCategoryValue(long val) {
            //Set the default Category to be Generic.
            TaskType taskType = GENERIC;
            // This is a linear scan that stops at the first match. Because the values are
            // distinct, at most one constant can match.
            for (TaskType value: TaskType.values()) {
                if (value.getLongValue() == val) {
                    taskType = value;
                    break;
                }
            }

            return taskType;
        }

        /**
         * Returns the category value in long format.
         * @return the long value.
         */
        public long getLongValue() {
            return _val;
        }
    }

    /**
     * Numbers are status codes stored in a Category. Codes that are not listed here map to
     * UNKNOWN.
     */
    public enum TaskStatus {
        INCOMPLETE(0),
        COMPLETED(1),
        SKIPPED(5),
        UNKNOWN(-1);

        private final long _val;

        TaskStatus(long val) {
            _val = val;
        }

        /**
         * Returns the TaskStatus matching the given value.
         * @return a TaskStatus.
         */
        public static TaskStatus fromLongValue(long val) {
            //Set the default Category to be Unsupported
            TaskStatus taskStatus = UNKNOWN;
            // For example, 5 gives SKIPPED, while 2 matches no constant and stays UNKNOWN.
            for (TaskStatus status: TaskStatus.values()) {
                if (status.getLongValue() == val) {
                    taskStatus = status;
                    break;
                }
            }
            return taskStatus;
        }

        /**
         * Returns the status value in long format.
         * @return the long value.
         */
        public long getLongValue() {
            return _val;
        }
    }

    /**
     * Appointment subtype values.
     */
    public enum AppointmentModality {
        VIDEO_VISIT(1),
        UNKNOWN(-1);

        private final long _val;

        AppointmentModality(long val) {
            _val = val;
        }

        /**
         * Returns an AppointmentModality matching the given category value.
         * @param val the category value of the appointment subtype
         * @return An AppointmentModality which represents the category value
         */
        public static AppointmentModality fromCategoryValue(long val) {

            // UNKNOWN is the result both when no constant matches and when the value is -1.
            AppointmentModality apptModality = UNKNOWN;

            for (AppointmentModality value: AppointmentModality.values()) {
                if (value.getLongValue() == val) {
                    apptModality = value;
                    break;
                }
            }

            return apptModality;
        }

        /**
         * @return the category value of the AppointmentModality
         */
        public long getLongValue() {
            return _val;
        }
    }
}
