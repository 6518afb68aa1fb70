package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.ServiceResponse;

/**
 * Receives the outcome of a {@link CustomAsyncTask} on the main thread: the parsed result on
 * success, or the response that failed. Either method may throw; the task turns a throw from
 * onSuccess into a failure and reports a throw from onFailure through its activity.
 */
public interface AsyncCallback<T> {
    void onSuccess(T result) throws Throwable;

    void onFailure(ServiceResponse error) throws Throwable;
}
