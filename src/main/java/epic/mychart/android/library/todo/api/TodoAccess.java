package epic.mychart.android.library.todo.api;

import android.content.Context;

import epic.mychart.android.library.companion.model.Task;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.todo.model.ToDoChange;
import epic.mychart.android.library.todo.model.ToDoChangeSet;
import epic.mychart.android.library.todo.model.ToDoTask;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The to-do services of the active patient: the task list, the list of changes, and the update of
 * a task instance's status.
 */
public final class TodoAccess {

    /**
     * Receives the outcome of a to-do service call on the main thread.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(ServiceResponse error);
    }

    private TodoAccess() {
    }

    /**
     * Loads the to-do tasks and hands them over as a {@link ToDoTask}.
     */
    public static void getTasks(final Callback<ToDoTask> callback, Context context) {
        CustomAsyncTask<ObjectContainer> task = createTask(context, new AsyncCallback<ObjectContainer>() {
            @Override
            public void onSuccess(ObjectContainer result) {
                callback.onSuccess(ToDoTask.fromTasks(itemsOf(result, Task.class)));
            }

            @Override
            public void onFailure(ServiceResponse error) {
                callback.onFailure(error);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        task.fetchList("todo/GetToDos", null, Task.class, "Task", ProxyUser.getActiveIndex());
    }

    /**
     * Loads the to-do changes and hands them over as a {@link ToDoChangeSet}.
     */
    public static void getChanges(final Callback<ToDoChangeSet> callback, Context context) {
        CustomAsyncTask<ObjectContainer> task = createTask(context, new AsyncCallback<ObjectContainer>() {
            @Override
            public void onSuccess(ObjectContainer result) {
                callback.onSuccess(new ToDoChangeSet(itemsOf(result, ToDoChange.class)));
            }

            @Override
            public void onFailure(ServiceResponse error) {
                callback.onFailure(error);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        task.fetchList("todo/GetToDoChanges", null, ToDoChange.class, "ToDoChange", ProxyUser.getActiveIndex());
    }

    /**
     * Sends the new status of a task instance.
     */
    public static void putTask(final PutTaskRequest request, final Callback<Void> callback, Context context) {
        CustomAsyncTask<String> task = createTask(context, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(ServiceResponse error) {
                callback.onFailure(error);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);
        try {
            task.postData("todo/PutTaskInstances", request.toXml(CustomAsyncTask.Namespace.MyChart_2018_Service), ProxyUser.getActiveIndex());
        } catch (IOException e) {
            callback.onFailure(new ServiceResponse(e));
        }
    }

    /**
     * A screen that calls shows the progress of the call; other contexts call without it.
     */
    private static <T> CustomAsyncTask<T> createTask(Context context, AsyncCallback<T> callback) {
        if (context instanceof MyChartActivity) {
            return new CustomAsyncTask<>((MyChartActivity) context, callback);
        }
        return new CustomAsyncTask<>(callback);
    }

    private static <T> List<T> itemsOf(ObjectContainer container, Class<T> type) {
        List<T> items = new ArrayList<>();
        if (container != null && container.getObjectList() != null) {
            for (Object item : container.getObjectList()) {
                items.add(type.cast(item));
            }
        }
        return items;
    }
}
