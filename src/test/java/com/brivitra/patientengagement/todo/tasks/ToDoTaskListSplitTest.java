package com.brivitra.patientengagement.todo.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.MutableInt;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.ListEntry;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.service.GetToDoServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ToDoTaskListSplitTest {

    /**
     * One day in milliseconds (86,400,000), used to place instances whole days before or after
     * now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Read once per test instance, so the reply's due times and the later assertions use the same
     * clock value.
     */
    private final long now = System.currentTimeMillis();

    /**
     * One task instance as JSON. The due time in milliseconds appears both as the TaskInstant
     * string and inside the /Date(...)/ form of DueTime. Status 1 is what marks the instance done
     * 2 days ago in this test.
     */
    private static String instance(long due, int status) {
        return "{\"TaskInstant\":\"" + due + "\",\"DueTime\":\"/Date(" + due + ")/\",\"IsActionable\":true,"
                + "\"TaskStatus\":{\"Value\":" + status + "}}";
    }

    /** A To Do reply with one task due 3 days ago, done 2 days ago, due today and due in 3 days. */
    private ListEntry loadSummary() throws Throwable {
        String reply = "{\"Tasks\":[{\"TaskID\":\"T1\",\"DocType\":{\"Value\":0},\"Title\":\"Walk\",\"TaskInstances\":["
                + instance(now - 3 * DAY, 0) + "," + instance(now - 2 * DAY, 1) + ","
                + instance(now, 0) + "," + instance(now + 3 * DAY, 0) + "]}]}";
        GetToDoServiceResponse response = WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetToDoServiceResponse.class)
                .getResponse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)), new HashMap<>());
        // doInBackground is called directly, so the summary is built synchronously on the test
        // thread with no loader callbacks. Both constructor arguments are null.
        return new ToDoFragment.TaskSummaryLoader(null, null).doInBackground(response);
    }

    private static TaskListAdapter adapter(ListEntry summary, boolean completed, boolean skipped, boolean incomplete,
                                           boolean future, boolean overdue) {
        TaskListAdapter adapter = new TaskListAdapter(null, null, null, completed, skipped, incomplete, future, overdue);
        adapter.setTaskModel(summary);
        return adapter;
    }

    /**
     * A one-day group holds a DateHeader at the start of that day, then the single instance whose
     * TaskInstant equals the due time, typed GENERIC from DocType 0.
     */
    private void assertDay(TaskListAdapter adapter, long due) {
        assertEquals(2, adapter.getItemCount());
        assertEquals(DateUtil.getBeginningOfDay(new Date(due)), ((DateHeader) adapter.getItem(0)).getDate());
        TaskInstance task = (TaskInstance) adapter.getItem(1);
        assertEquals(String.valueOf(due), task.getTaskInstant());
        assertEquals(Task.TaskType.GENERIC, task.getTaskType());
    }

    @Test
    public void taskListSplitsIntoOverdueAndFutureGroups() throws Throwable {
        ListEntry summary = loadSummary();
        // Of the instances 3 and 2 days back, only the one with status 0 counts as overdue. Only
        // the one 3 days ahead counts as future.
        assertEquals(1, summary.getOverdueCount());
        assertEquals(1, summary.getFutureCount());

        // The overdue and future lists of ToDoFragment2: one day header each, with its task; the
        // instance done 2 days ago is not overdue.
        assertDay(adapter(summary, true, false, true, true, false), now - 3 * DAY);
        assertDay(adapter(summary, true, true, false, true, false), now + 3 * DAY);
    }

    @Test
    public void todayListLinksToOverdueAndFutureGroups() throws Throwable {
        TaskListAdapter today = adapter(loadSummary(), false, false, false, false, true);

        // Today's list holds the instance due now, then one link to each other group, in that
        // order.
        assertEquals(3, today.getItemCount());
        assertEquals(String.valueOf(now), ((TaskInstance) today.getItem(0)).getTaskInstant());
        assertEquals(LinkTask.LinkType.TODAY_TO_OVERDUE, ((LinkTask) today.getItem(1)).getType());
        assertEquals(LinkTask.LinkType.TODAY_TO_FUTURE, ((LinkTask) today.getItem(2)).getType());
        // Asking past the last item gives null rather than throwing.
        assertTrue(today.getItem(3) == null);
    }

    @Test
    public void anOverdueHealthReminderWithoutADueDateReadsOverdue() throws Throwable {
        // The reply sends no due date, so the Status value alone has to produce the text.
        String reply = "{\"HealthAdvisories\":[{\"TopicId\":\"HM-11\",\"Name\":\"Colon cancer screening\",\"Status\":\"100_OVERDUE\"}]}";
        HealthAdvisory advisory = WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetToDoServiceResponse.class)
                .getResponse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)), new HashMap<>())
                .getHealthAdvisories().get(0);
        StringBuilder status = new StringBuilder();

        // Only the first StringBuilder is checked afterwards; the other outputs are discarded.
        ToDoUtils.fillAdvisoryStatus(advisory, RuntimeEnvironment.getApplication(), status, new StringBuilder(),
                new MutableInt(0), new StringBuilder());

        assertEquals("Overdue", status.toString());
    }
}
