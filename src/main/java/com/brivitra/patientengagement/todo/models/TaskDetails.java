/*
 * Carries a task's content, such as its title, texts, medication, education point, questionnaire,
 * flowsheet rows, urgency, due date and priority, and moves it between Android components as a
 * Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them; any change to one must be mirrored in the other. The two nullable flags, urgent and
 * dismissed, are packed into one boolean array by writeFlags and unpacked by readFlags. Enum
 * fields cross the parcel as long values and are rebuilt through fromCategoryValue.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskDetails implements Parcelable {
    private String key;
    private Task.TaskType category;
    private String title;
    private String description;
    private String note;
    private String detail;
    private Medication medication;
    private EducationPoint educationPoint;
    private QuestionnaireSeries questionnaireSeries;
    /**
     * Created at declaration, which runs before the Parcel constructor body, so readTypedList
     * always has a list to fill.
     */
    private List items = new ArrayList<>();
    private Boolean urgent;
    private Date dueDate;
    private int priority;
    private String summary;
    private Task.AppointmentModality state;
    private String reference;
    private Boolean dismissed;

    public void setKey(String key) {
        this.key = key;
    }

    public void setCategory(Task.TaskType category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNote(String note){this.note = note;}

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setMedication(Medication medication) {
        this.medication = medication;
    }

    public void setEducationPoint(EducationPoint educationPoint) {
        this.educationPoint = educationPoint;
    }

    public void setQuestionnaireSeries(QuestionnaireSeries questionnaireSeries) { this.questionnaireSeries = questionnaireSeries; }

    public void setUrgent(Boolean urgent) {
        this.urgent = urgent;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setState(Task.AppointmentModality state) {
        this.state = state;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setDismissed(Boolean dismissed) {
        this.dismissed = dismissed;
    }

    public String getKey() {
        return key;
    }

    public Task.TaskType getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Medication getMedication() {
        return medication;
    }

    public EducationPoint getEducationPoint() {
        return educationPoint;
    }

    public QuestionnaireSeries getQuestionnaireSeries() { return questionnaireSeries; }

    /**
     * A null urgent counts as not urgent.
     */
    public Boolean isUrgent() {
        return urgent != null && urgent;
    }

    public String getDetail() {
        return detail;
    }

    public Task.AppointmentModality getState() {
        return state;
    }

    public String getSummary() {
        return summary;
    }

    public List getItems() {
        return items;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Unlike isUrgent, this returns the raw Boolean, which stays null until set or parceled.
     */
    public Boolean getDismissed() { return dismissed; }

    public TaskDetails() {

    }

    /**
     * Read order mirrors writeToParcel field by field; reordering either side shifts every later
     * value.
     */
    public TaskDetails(Parcel in) {
        key = in.readString();
        category = Task.TaskType.fromCategoryValue(in.readLong());
        title = in.readString();
        description = in.readString();
        detail = in.readString();
        note = in.readString();
        medication = in.readParcelable(Medication.class.getClassLoader());
        educationPoint = in.readParcelable(EducationPoint.class.getClassLoader());
        questionnaireSeries = in.readParcelable(QuestionnaireSeries.class.getClassLoader());
        // Fills the list created by the field initializer with rows built by FlowsheetRow.CREATOR.
        in.readTypedList(items, FlowsheetRow.CREATOR);
        // Reads the urgent and dismissed pair here, after the items and before the due date,
        // matching the write side.
        readFlags(in);
        dueDate = ToDoUtils.readDate(in);
        priority = in.readInt();
        summary = in.readString();
        state = Task.AppointmentModality.fromCategoryValue(in.readLong());
        reference = in.readString();
    }

    public static final Creator<TaskDetails> CREATOR = new Creator<TaskDetails>() {
        @Override
        public TaskDetails createFromParcel(Parcel in) {
            return new TaskDetails(in);
        }

        @Override
        public TaskDetails[] newArray(int size) {
            return new TaskDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        // category must be set before parceling, because its long value is read directly.
        dest.writeLong(category.getLongValue());
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(detail);
        dest.writeString(note);
        dest.writeParcelable(medication, flags);
        dest.writeParcelable(educationPoint, flags);
        dest.writeParcelable(questionnaireSeries, flags);
        dest.writeTypedList(items);
        // Null flags are written as false, so after a round trip urgent and dismissed are never
        // null.
        writeFlags(dest);
        ToDoUtils.writeDate(dest, dueDate);
        dest.writeInt(priority);
        dest.writeString(summary);
        // state must also be non-null here, for the same reason as category.
        dest.writeLong(state.getLongValue());
        dest.writeString(reference);
    }

    /**
     * Packs both flags into one two-element array in the order urgent, dismissed. For example,
     * urgent null and dismissed true are written as {false, true}.
     */
    private void writeFlags(Parcel out) {
        if (out != null) {
            boolean urgentFlag = urgent != null && urgent;
            boolean dismissedFlag = dismissed != null && dismissed;
            out.writeBooleanArray(new boolean[] {urgentFlag, dismissedFlag});
        }
    }

    private void readFlags(Parcel inParcel) {
        // Sized to two so it matches the array writeFlags writes.
        boolean[] flags = new boolean[2];
        if (inParcel != null) {
            inParcel.readBooleanArray(flags);
            // Index 0 is urgent and index 1 is dismissed, the same order writeFlags uses.
            urgent = flags[0];
            dismissed = flags[1];
        }
    }
}
