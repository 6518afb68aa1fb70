package epic.mychart.android.library.todo.api;

import epic.mychart.android.library.companion.model.EducationPoint;
import epic.mychart.android.library.companion.model.Task;
import epic.mychart.android.library.companion.model.TaskInstance;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;

/**
 * A new status for one task instance, with the education point status it was completed with:
 * the body of the PutTaskInstances request.
 */
public class PutTaskRequest {

    private final TaskInstance taskInstance;
    private final Task.CompletionStatus status;
    private final EducationPoint.Status educationType;

    public PutTaskRequest(TaskInstance taskInstance, Task.CompletionStatus status, EducationPoint.Status educationType) {
        this.taskInstance = taskInstance;
        this.status = status;
        this.educationType = educationType;
    }

    public TaskInstance getTaskInstance() {
        return taskInstance;
    }

    public Task.CompletionStatus getStatus() {
        return status;
    }

    /**
     * The instance is named by its task's ID and its instant (the instance key).
     */
    String toXml(CustomAsyncTask.Namespace namespace) throws IOException {
        XmlWriter writer = new XmlWriter(namespace);
        writer.startDocumentUtf8();
        // Only one TaskInstance element is written inside TaskInstances, so each request updates a
        // single instance.
        writer.startTag("PutTaskInstancesRequest");
        writer.startTag("TaskInstances");
        writer.startTag("TaskInstance");
        writer.writeElement("TaskID", taskInstance.getInfo().getTaskId());
        writer.writeElement("TaskInstant", taskInstance.getInstanceKey());
        // Both statuses go as their numeric values in decimal text, e.g. a value of 2 is written
        // "2".
        writer.writeElement("Status", String.valueOf(status.getValue()));
        writer.writeElement("EducationPointStatus", String.valueOf(educationType.getValue()));
        writer.endTag("TaskInstance");
        writer.endTag("TaskInstances");
        writer.endTag("PutTaskInstancesRequest");
        writer.endDocument();
        return writer.toString();
    }
}
