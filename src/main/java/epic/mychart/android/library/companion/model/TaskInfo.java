package epic.mychart.android.library.companion.model;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.medications.Medication;

import java.util.List;

/**
 * This contains information about a task.
 */
public class TaskInfo implements Parcelable {
    private String taskId;
    private String title;
    private String description;
    private String frequencyDescription;
    /**
     * Stays null until a DocType is parsed or a parcel is read; writeToParcel calls getValue on
     * it.
     */
    private Task.TaskType type;

    private Medication medication;
    private EducationPoint educationPoint;
    private QuestionnaireSeries questionnaireSeries;
    private ImageInfo imageInfo;

    /**
     * Standard constructor.
     */
    public TaskInfo() {

    }

    /**
     * Parcel constructor.
     *
     * @param in The parcel to read from.
     */
    public TaskInfo(Parcel in) {
        // Read order is ID, type code, title, description, frequency, then the three nested
        // parcelables and the image info; it must mirror writeToParcel.
        taskId = in.readString();
        type = Task.TaskType.fromValue(in.readLong());
        title = in.readString();
        description = in.readString();
        frequencyDescription = in.readString();

        // Each nested object is read with its own class loader so readParcelable can find its
        // CREATOR; a null written for any of them reads back as null.
        medication = in.readParcelable(Medication.class.getClassLoader());
        educationPoint = in.readParcelable(EducationPoint.class.getClassLoader());
        questionnaireSeries = in.readParcelable(QuestionnaireSeries.class.getClassLoader());

        if (in.readInt() != 0) {
            List<String> imageIds = in.createStringArrayList();
            String extension = in.readString();
            imageInfo = new ImageInfo(imageIds, extension);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taskId);

        // The type is written as its numeric code and restored through fromValue, so an unmatched
        // code returns as GENERIC.
        dest.writeLong(type.getValue());
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.frequencyDescription);

        // Medication, EducationPoint and QuestionnaireSeries may be absent; writeParcelable
        // records null in their slots.
        dest.writeParcelable(medication, flags);
        dest.writeParcelable(educationPoint, flags);
        dest.writeParcelable(questionnaireSeries, flags);

        dest.writeInt(imageInfo != null ? 1 : 0);
        if (imageInfo != null) {
            dest.writeStringList(imageInfo.getImageIds());
            dest.writeString(imageInfo.getExtension());
        }
    }

    public static final Parcelable.Creator<TaskInfo> CREATOR = new Parcelable.Creator<TaskInfo>() {
        public TaskInfo createFromParcel(Parcel in) {
            return new TaskInfo(in);
        }

        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };

    public String getTaskId() {
        return taskId;
    }
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public void setFrequencyDescription(String frequencyDescription) {
        this.frequencyDescription = frequencyDescription;
    }

    /**
     * This gets the proper "display description" object. If the type is {@link epic.mychart.android.library.companion.model.Task.TaskType#MAR}
     * and the {@link Medication} is not null, then the medication's instructions will be returned. Otherwise,
     * the frequency description will be returned.
     *
     * @return The appropriate description to display for the task.
     */
    public String getDisplayDescription() {
        // Only MAR tasks with a medication show its instructions; every other case falls back to
        // the frequency description, which may be null.
        if (type == Task.TaskType.MAR && medication != null) {
            return medication.getInstructions();
        }

        return frequencyDescription;
    }

    public Task.TaskType getType() {
        return type;
    }
    /**
     * An unrecognised category value gives GENERIC rather than failing.
     */
    public void setTypeFromCategory(Category category) {
        type = Task.TaskType.fromValue(category.getValue());
    }

    public void setMedication(Medication medication) {
        this.medication = medication;
    }
    public Medication getMedication() {
        return medication;
    }

    public EducationPoint getEducationPoint() {
        return educationPoint;
    }
    public void setEducationPoint(EducationPoint educationPoint) {
        this.educationPoint = educationPoint;
    }

    public QuestionnaireSeries getQuestionnaireSeries() {
        return questionnaireSeries;
    }
    public void setQuestionnaireSeries(QuestionnaireSeries questionnaireSeries) {
        this.questionnaireSeries = questionnaireSeries;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }
    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    /**
     * The images a task may be shown with: each is named by one of the IDs and the extension.
     */
    public static class ImageInfo {
        private final List<String> imageIds;
        private final String extension;

        public ImageInfo(List<String> imageIds, String extension) {
            this.imageIds = imageIds;
            this.extension = extension;
        }

        public List<String> getImageIds() {
            return imageIds;
        }

        public String getExtension() {
            return extension;
        }
    }
}
