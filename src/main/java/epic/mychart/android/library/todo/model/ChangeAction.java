package epic.mychart.android.library.todo.model;

/**
 * One thing a to-do change did: tasks were added, or a message was sent.
 */
public abstract class ChangeAction {

    protected ChangeActionType actionType;

    public ChangeAction() {
    }

    public ChangeAction(ChangeActionType actionType) {
        this.actionType = actionType;
    }

    public ChangeActionType getActionType() {
        return actionType;
    }
}
