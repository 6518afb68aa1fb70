package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Domain model used to contain information about a particular action to
 * log in regards to a {@link TaskInstance}.
 */
public class TaskInstanceLogInfo {

    /**
     * Actions that can be completed to represent certain states of an interaction
     * with a {@link TaskInstance}.
     */
    public enum LogAction {

        /**
         * Action indicating that a {@link TaskInstance} was viewed.
         */
        TASK_INSTANCE_VIEWED(21);

        /**
         * Integer value of the enum.
         */
        private final int _value;

        /**
         * Creates a log action with the given integer value.
         * @param value The integer to use for the log action.
         */
        LogAction(final int value) {
            // The integer is what gets sent as the Action field, so existing values must not
            // change.
            this._value = value;
        }

        /**
         * Method to get the integer value of the log action.
         * @return The integer value.
         */
        public int getIntegerValue() {
            return this._value;
        }
    }

    /**
     * TaskID of the {@link TaskInstance} being logged for.
     */
    @SerializedName("TaskID")
    private String _taskID;

    /**
     * Task instant of the {@link TaskInstance} being logged for.
     */
    @SerializedName("TaskInstant")
    private String _taskInstant;

    /**
     * Action to log for the {@link TaskInstance}.
     */
    @SerializedName("Action")
    private int _action;

    /**
     * Constructor for a new {@link TaskInstanceLogInfo} object.
     * @param taskInstance The {@link TaskInstance} to create a {@link TaskInstanceLogInfo} object for.
     * @param logAction The {@link LogAction} action to log for the {@link TaskInstance}.
     */
    public TaskInstanceLogInfo(final TaskInstance taskInstance, final LogAction logAction) {
        // This requires the instance to have task details. Only the ID, the instant and the action
        // number are kept, not the instance itself.
        _taskID = taskInstance.getTaskDetails().getKey();
        _taskInstant = taskInstance.getTaskInstant();
        // The action is stored as its integer value rather than as the enum.
        _action = logAction.getIntegerValue();
    }
}
