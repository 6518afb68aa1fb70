package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about to-do tasks that are due.
 */
public interface IWPTodoTasksAlert extends IWPAlert {
}
