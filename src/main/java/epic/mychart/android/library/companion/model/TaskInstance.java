package epic.mychart.android.library.companion.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.companion.utilities.ParcelDateHelper;
import epic.mychart.android.library.companion.model.Task.CompletionStatus;
import epic.mychart.android.library.companion.model.Task.TaskType;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.ThemeColors;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DateUtil.DateFormat;
import epic.mychart.android.library.todo.helpers.TodoAccess;
import epic.mychart.android.library.todo.model.Matchable;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TaskInstance implements IParcelable, Matchable
{
    //region Parcelable Declarations
    public static final Parcelable.Creator<TaskInstance> CREATOR = new Parcelable.Creator<TaskInstance>()
    {
        @Override
        public TaskInstance createFromParcel(Parcel parcel)
        {
            return new TaskInstance(parcel);
        }

        @Override
        public TaskInstance[] newArray(int size)
        {
            return new TaskInstance[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: info, due date, key, visible
     * flag, bucket, then status as a long. The hidden flag is never parceled, so a rebuilt
     * instance always starts with hidden false. Status goes straight through fromValue and skips
     * the null fallback in setStatus.
     */
    public TaskInstance(Parcel parcel)
    {
        info = parcel.readParcelable(TaskInfo.class.getClassLoader());
        setDueDate(ParcelDateHelper.readDate(parcel));
        instanceKey = parcel.readString();
        // The flag is written as a one-element boolean array, so the array read back into must
        // also have length 1.
        boolean[] booleans = new boolean[1];
        parcel.readBooleanArray(booleans);
        visible = booleans[0];

        bucket = parcel.readParcelable(NotificationGroup.class.getClassLoader());
        status = CompletionStatus.fromValue(parcel.readLong());
    }

    /**
     * Must stay in step with the Parcel constructor: a field added here has to be read back at the
     * same position there, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeParcelable(info, flags);
        ParcelDateHelper.writeDate(parcel, getDueDate());
        parcel.writeString(instanceKey);
        parcel.writeBooleanArray(new boolean[]{visible});
        parcel.writeParcelable(bucket, flags);
        parcel.writeLong(status.getValue());
    }
    //endregion

    private TaskInfo info;
    private Date dueDate;
    private String instanceKey;
    private boolean visible;
    private NotificationGroup bucket;
    private CompletionStatus status;
    private boolean hidden;

    /**
     * Used before parseXml or the setters. Until then, fields stay null or false, and info is only
     * ever set through setInfo.
     */
    public TaskInstance()
    {

    }

    /**
     * Loops over child elements until XmlUtils.shouldContinue reports the end tag. Element names
     * not listed in the switch are ignored, and the loop simply advances past their content.
     */
    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException
    {
        int event;
        event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, endTag))
        {
            if (event == XmlPullParser.START_TAG)
            {
                String name = XmlUtils.currentLocalName(parser);

                // If we're starting a new element, call the "parse" method of the corresponding component
                switch (name)
                {
                    case "DueTime":
                        // The due date arrives as ISO 8601 text.
                        setDueDate(DateUtil.parseDate(parser.nextText(), DateFormat.ISO_8601));
                        break;
                    case "TaskInstant":
                        setInstanceKey(parser.nextText());
                        break;
                    case "IsActionable":
                        // Boolean.valueOf yields true only for the text "true", ignoring case, and
                        // any other text gives false.
                        setVisible(Boolean.valueOf(parser.nextText()));
                        break;
                    case "Bucket":
                        // The nested parser is given its own element name as its end tag, so it
                        // consumes input through the closing Bucket tag before this loop resumes.
                        NotificationGroup group = new NotificationGroup();
                        group.parseXml(parser, name);
                        setBucket(group);
                        break;
                    case "TaskStatus":
                        // The status arrives as a Category whose numeric value is mapped through
                        // CompletionStatus.fromValue. If that yields null, setStatus stores
                        // INCOMPLETE.
                        Category status = new Category();
                        status.parseXml(parser, name);
                        setStatus(CompletionStatus.fromValue(status.getValue()));
                        break;
                }

            }
            event = parser.next();
        }
    }

    /**
     * Only visible GENERIC or MAR tasks can be toggled, and isVisible already includes the access
     * check.
     */
    public boolean canToggle()
    {
        return isVisible() && (getTaskType() == TaskType.GENERIC || getTaskType() == TaskType.MAR);
    }

    /**
     * A completed or skipped GENERIC or MAR task can be undone even when not visible. A pending
     * one needs visibility, as in canToggle. For example, a skipped MAR task that is not visible
     * gives true, while an incomplete one gives false.
     */
    public boolean canUndo()
    {
        if (getStatus() == CompletionStatus.COMPLETED || getStatus() == CompletionStatus.SKIPPED)
        {
            return getTaskType() == TaskType.GENERIC || getTaskType() == TaskType.MAR;
        }
        else
        {
            return isVisible() && (getTaskType() == TaskType.GENERIC || getTaskType() == TaskType.MAR);
        }
    }

    public boolean isDone()
    {
        return getStatus() == CompletionStatus.COMPLETED || getStatus() == CompletionStatus.SKIPPED;
    }

    /**
     * Returns null for every type other than GENERIC and MAR.
     */
    public String getActionLabel(Context context)
    {
        String title = null;
        switch (getTaskType())
        {
            case GENERIC:
                title = context.getString(R.string.wp_todo_task_done);
                break;

            case MAR:
                title = context.getString(R.string.wp_todo_task_taken);
                break;
        }

        return title;
    }

    /**
     * Follows the same branches as canUndo. Done tasks get the undo text, visible pending tasks
     * get the not-done or not-taken text, and everything else gets null.
     */
    public String getUndoLabel(Context context)
    {
        String title = null;
        if (getStatus() == CompletionStatus.COMPLETED || getStatus() == CompletionStatus.SKIPPED)
        {
            switch (getTaskType())
            {
                case GENERIC:
                case MAR:
                    title = context.getString(R.string.wp_todo_task_undo);
                    break;
            }
        }
        else if (isVisible())
        {
            switch (getTaskType())
            {
                case GENERIC:
                    title = context.getString(R.string.wp_todo_task_not_done);
                    break;

                case MAR:
                    title = context.getString(R.string.wp_todo_task_not_taken);
                    break;
            }
        }

        return title;
    }

    /**
     * A completed EDUCATION task is described by the learner's response to its education point. If
     * the point type is neither QUESTIONS nor UNDERSTAND, the result is null. Every other case
     * returns the info description, so info must be set.
     */
    public String getStatusDescription(Context context)
    {
        String description = null;
        if (getTaskType() == TaskType.EDUCATION && getStatus() == CompletionStatus.COMPLETED)
        {
            if (getEducationType() == EducationPoint.Status.QUESTIONS)
            {
                description = context.getString(R.string.wp_todo_education_status_questions);
            }
            else if (getEducationType() == EducationPoint.Status.UNDERSTAND)
            {
                description = context.getString(R.string.wp_todo_education_status_understand);
            }
        }
        else
        {
            description = info.getDescription();
        }

        return description;
    }

    /**
     * An id of 0 means no label applies, which gives null. This happens for INCOMPLETE status and
     * for types not listed.
     */
    public static String getStatusLabel(Context context, TaskType type, CompletionStatus status)
    {
        int id = 0;
        switch (type)
        {
            case GENERIC:
            case FLOWSHEET:
            case EDUCATION:
            case QUESTIONNAIRE:
                if (status == CompletionStatus.COMPLETED)
                {
                    id = R.string.wp_todo_task_done;
                }
                else if (status == CompletionStatus.SKIPPED)
                {
                    id = R.string.wp_todo_task_not_done;
                }
                break;

            case MAR:
                if (status == CompletionStatus.COMPLETED)
                {
                    id = R.string.wp_todo_task_taken;
                }
                else if (status == CompletionStatus.SKIPPED)
                {
                    id = R.string.wp_todo_task_not_taken;
                }
                break;
        }

        return id > 0 ? context.getString(id) : null;
    }

    public static int getStatusIcon(TaskType type, CompletionStatus status)
    {
        // A null point type means the question-mark branch for education points is never taken.
        return getStatusIconForPoint(type, status, null);
    }

    /**
     * For GENERIC, FLOWSHEET and EDUCATION, a completed task with a QUESTIONS point gets the
     * question icon, and other combinations fall into the shared status check. For example,
     * EDUCATION, SKIPPED, QUESTIONS gives the not-done icon. Types not listed return 0.
     */
    public static int getStatusIconForPoint(TaskType type, CompletionStatus status, EducationPoint.Status pointType)
    {
        int id = 0;
        switch (type)
        {
            case GENERIC:
            case FLOWSHEET:
            case EDUCATION:
                // Edge case for Opened Education tasks: Display large tick icon for Understood points, question mark for Questions points
                if (status == CompletionStatus.COMPLETED && pointType == EducationPoint.Status.QUESTIONS)
                {
                    id = R.drawable.wp_icon_education_question;
                    break;
                }
                // No break. Fallthrough intentional (Status handled below)
            case QUESTIONNAIRE:
            case MAR:
                if (status == CompletionStatus.COMPLETED)
                {
                    id = R.drawable.wp_icon_completed_task;
                }
                else
                {
                    id = R.drawable.wp_icon_not_done;
                }
                break;
        }

        return id;
    }

    /**
     * Non-education types get the transparent color resource. Education types get either the
     * question color or 0, so callers see three distinct results.
     */
    public static int getEducationColor(TaskType type, CompletionStatus status, EducationPoint.Status pointType)
    {
        int color = R.color.wp_Transparent;
        switch (type)
        {
            case EDUCATION:
                // Edge case for Opened Education tasks: Color task icon for Questions points
                if (status == CompletionStatus.COMPLETED && pointType == EducationPoint.Status.QUESTIONS)
                {
                    color = R.color.wp_todo_education_question_color;
                }
                else
                {
                    // Education tasks without a question response get 0, not the transparent
                    // resource.
                    color = 0;
                }
        }
        return color;
    }

    /**
     * Only COMPLETED and SKIPPED have a color, and any other status returns 0.
     */
    public static int getStatusColor(CompletionStatus status)
    {
        int color = 0;
        switch (status)
        {
            case COMPLETED:
                color = R.color.wp_todo_completed_task_color;
                break;
            case SKIPPED:
                color = R.color.wp_todo_skipped_task_color;
                break;
        }

        return color;
    }

    public static int getStatusTextColor(CompletionStatus status)
    {
        int color = 0;
        switch (status)
        {
            case COMPLETED:
                color = R.color.wp_todo_completed_task_text_color;
                break;
            case SKIPPED:
                color = R.color.wp_todo_skipped_task_text_color;
                break;
        }

        return color;
    }

    /**
     * Only GENERIC and MAR tasks have a confirm icon, and other types return 0.
     */
    public static int getConfirmIcon(TaskType type)
    {
        int id = 0;
        if (type == TaskType.GENERIC || type == TaskType.MAR)
        {
            id = R.drawable.wp_icon_confirm;
        }

        return id;
    }

    /**
     * Done GENERIC or MAR tasks get the undo icon. Pending ones get the cancel icon only when
     * canCancel is true. Every other combination gives 0.
     */
    public static int getActionIcon(boolean canCancel, CompletionStatus status, TaskType type)
    {
        int id = 0;
        if (status == CompletionStatus.COMPLETED || status == CompletionStatus.SKIPPED)
        {
            switch (type)
            {
                case GENERIC:
                case MAR:
                    id = R.drawable.wp_icon_undo;
                    break;
            }
        }
        else
        {
            if (canCancel)
            {
                switch (type)
                {
                    case GENERIC:
                    case MAR:
                        id = R.drawable.wp_icon_cancel;
                        break;
                }
            }
        }

        return id;
    }

    /**
     * Only INCOMPLETE tasks use the positive button color.
     */
    public static int getActionButtonColor(CompletionStatus status)
    {
        if (status == CompletionStatus.INCOMPLETE)
        {
            return R.color.wp_button_positive;
        }

        return 0;
    }

    /**
     * Done statuses share the undo color and INCOMPLETE uses the negative color. Any other status
     * returns 0.
     */
    public static int getUndoIconColor(CompletionStatus status)
    {
        int id = 0;

        switch (status)
        {
            case COMPLETED:
            case SKIPPED:
                id = R.color.wp_todo_undo_icon_color;
                break;

            case INCOMPLETE:
                id = R.color.wp_button_negative;
                break;
        }

        return id;
    }

    public TaskInfo getInfo()
    {
        return info;
    }

    public Date getDueDate()
    {
        return dueDate;
    }

    public void setDueDate(Date dueDate)
    {
        this.dueDate = dueDate;
    }

    /**
     * Joins the due date with the bucket through ParcelDateHelper.combine, so the bucket
     * contributes to the result and not only the stored date.
     */
    public Date getDueDateTime()
    {
        return ParcelDateHelper.combine(getDueDate(), getBucket());
    }

    public String getInstanceKey()
    {
        return instanceKey;
    }

    public void setInstanceKey(String instanceKey)
    {
        this.instanceKey = instanceKey;
    }

    public boolean isVisible()
    {
        if (TodoAccess.hasAccess(ThemeColors.getCurrent()))
        {
            return visible;
        }
        return false;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public NotificationGroup getBucket()
    {
        return bucket;
    }

    public void setBucket(NotificationGroup bucket)
    {
        this.bucket = bucket;
    }

    public CompletionStatus getStatus()
    {
        return status;
    }

    /**
     * A null status is stored as INCOMPLETE, so status comparisons elsewhere always see a value
     * once this setter has run.
     */
    public void setStatus(CompletionStatus status)
    {
        if (status == null)
        {
            this.status = CompletionStatus.INCOMPLETE;
        }
        else
        {
            this.status = status;
        }
    }

    /**
     * Returns the value just assigned.
     */
    public boolean setHidden(boolean hidden)
    {
        return this.hidden = hidden;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    /**
     * Reads the type from info, so info must be set before any of the type-based methods run.
     */
    public TaskType getTaskType()
    {
        return info.getType();
    }

    public void setInfo(TaskInfo info)
    {
        this.info = info;
    }

    /**
     * Requires image info with non-null ids and extension, and otherwise returns an empty string.
     * The result has the form id_extension.
     */
    public String getRandomImageName()
    {
        if (info.getImageInfo() != null && info.getImageInfo().getImageIds() != null && info.getImageInfo().getExtension() != null)
        {
            List<String> ids = info.getImageInfo().getImageIds();
            String extension = info.getImageInfo().getExtension();

            // Seed with the item key and instance key so the same instance always picks the same image
            String randomIdBase = info.getTaskId() + getInstanceKey() + extension;
            Random random = new Random(randomIdBase.hashCode());
            return ids.get(random.nextInt(ids.size())) + "_" + extension;
        }

        return "";
    }

    public boolean isDueNow()
    {
        // Strips the time portion from the due date before asking DateUtil.isCurrent.
        return DateUtil.isCurrent(DateUtil.stripTime(getDueDate()));
    }

    public boolean isResolved()
    {
        // Covers the same two statuses as isDone.
        return isSkipped() || getStatus() == CompletionStatus.COMPLETED;
    }

    public boolean isSkipped()
    {
        return getStatus() == CompletionStatus.SKIPPED;
    }

    public boolean isExpired()
    {
        // Expired means not visible and a combined due date-time that is not in the future.
        return !isVisible() && !DateUtil.isInFuture(getDueDateTime());
    }

    public String getEducationName()
    {
        if (info != null && info.getEducationPoint() != null)
        {
            return info.getEducationPoint().getPointId();
        }
        return null;
    }

    public EducationPoint.Status getEducationType()
    {
        if (info != null && info.getEducationPoint() != null)
        {
            return info.getEducationPoint().getStatus();
        }
        // Falls back to GENERIC when there is no info or education point, which keeps
        // getStatusDescription from taking the QUESTIONS or UNDERSTAND branch.
        return EducationPoint.Status.GENERIC;
    }

    @Override
    public boolean matches(Matchable other)
    {
        // Any non-TaskInstance argument does not match.
        if (other instanceof TaskInstance)
        {
            TaskInstance o = (TaskInstance) other;

            // Must have the same due date, instance key and task info item key to match
            return dueDate.equals(o.dueDate) && instanceKey.equals(o.instanceKey) && info != null && o.info != null && info.getTaskId().equals(o.info.getTaskId());
        }

        return false;
    }
}
