package epic.mychart.android.library.todo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.companion.model.Task;
import epic.mychart.android.library.companion.model.TaskInstance;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.utilities.XmlUtils;

@RunWith(RobolectricTestRunner.class)
public class ToDoTaskTest {

    /**
     * One TaskInstance element: IsActionable is always true, and only the instant, due time,
     * bucket number and status value vary.
     */
    private static String instance(String instant, String due, int bucket, String status) {
        return "<TaskInstance><TaskInstant>" + instant + "</TaskInstant><DueTime>" + due + "</DueTime><IsActionable>true</IsActionable>"
                + "<Bucket><Number>" + bucket + "</Number></Bucket><TaskStatus><Value>" + status + "</Value></TaskStatus></TaskInstance>";
    }

    private static String task(String id, int type, String title, String instances) {
        return "<Task><TaskID>" + id + "</TaskID><DocType><Value>" + type + "</Value></DocType><Title>" + title + "</Title>"
                + "<TaskInstances>" + instances + "</TaskInstances></Task>";
    }

    /** The reply as TodoAccess parses it: every Task element of the document. */
    private static ToDoTask parse(String xml) {
        ObjectContainer container = XmlUtils.parseObjectFromString(xml, "Task", Task.class);
        List<Task> tasks = new ArrayList<>();
        for (Object item : container.getObjectList()) {
            tasks.add((Task) item);
        }
        return ToDoTask.fromTasks(tasks);
    }

    @Test
    public void medicationsDueTogetherShareOneBucketAndOtherTasksStandAlone() {
        // Aspirin's a1 and Metformin's m1 share this due time and bucket 1, and Aspirin's a2 is
        // alone in bucket 3. Aspirin and Metformin have DocType 1; Walk has 0.
        String morning = "2024-06-01T08:00:00Z";
        ToDoTask toDo = parse("<GetToDosResponse><Tasks>"
                + task("1", 1, "Aspirin", instance("a1", morning, 1, "0") + instance("a2", "2024-06-01T20:00:00Z", 3, "0"))
                + task("2", 1, "Metformin", instance("m1", morning, 1, "1"))
                + task("3", 0, "Walk", instance("w1", morning, 1, "0"))
                + "</Tasks></GetToDosResponse>");

        List<Matchable> items = toDo.getItems();
        assertEquals(3, items.size());
        // The bucket-1 group comes first, then the bucket-3 group holding only a2, then Walk.
        // Within the group, Metformin follows Aspirin as in the reply, and its status value of 1
        // does not keep it out.
        MedsBucketTask morningBucket = (MedsBucketTask) items.get(0);
        assertEquals(2, morningBucket.getSize());
        assertEquals("Metformin", morningBucket.getInstances().get(1).getInfo().getTitle());
        assertEquals(1, ((MedsBucketTask) items.get(1)).getSize());
        // a generic task is never put in a bucket, even with a bucket of its own
        assertEquals("Walk", ((TaskInstance) items.get(2)).getInfo().getTitle());
    }

    @Test
    public void anEditedBucketReplacesTheInstancesOfTheBucketItMatches() {
        String morning = "2024-06-01T08:00:00Z";
        String xml = "<R>" + task("1", 1, "Aspirin", instance("a1", morning, 1, "0")) + "</R>";
        ToDoTask toDo = parse(xml);
        MedsBucketTask edited = (MedsBucketTask) parse(xml).getItems().get(0);
        edited.getInstances().get(0).setStatus(Task.CompletionStatus.COMPLETED);

        toDo.updateTask(edited);

        MedsBucketTask shown = (MedsBucketTask) toDo.getItems().get(0);
        assertSame(edited.getInstances(), shown.getInstances());
        assertTrue(shown.isFinished());
    }
}
