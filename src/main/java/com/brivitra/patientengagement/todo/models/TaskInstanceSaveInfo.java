package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Class to contain the response result of a {@link TaskInstance} save operation.
 */
public class TaskInstanceSaveInfo {

    /**
     * TaskID for the corresponding {@link TaskInstance} from the save operation.
     */
    @SerializedName("TaskID")
    private String _taskID;

    /**
     * Task instant of the corresponding task instance.
     */
    @SerializedName("TaskInstant")
    private String _taskInstant;

    /**
     * Status result of the task instance.
     */
    @SerializedName("Status")
    private long _status;

    /**
     * Education point status of the task instance.
     */
    @SerializedName("EducationPointStatus")
    private int _educationPointStatus;

    /**
     * Indicates whether the taskInstance save was successful.
     */
    @SerializedName("Success")
    private boolean _success;

    /**
     * Set the task id for the {@link TaskInstance}.
     * @param taskID The task ID for the instance.
     */
    public void setTaskId(String taskID) {
        // The server fills these fields during deserialization. The educationPointStatus and
        // success fields have no setters, so they only ever hold server values.
        this._taskID = taskID;
    }

    /**
     * Get the task id from the {@link TaskInstance}.
     * @return The string identifier for the {@link TaskInstance}.
     */
    public String getTaskId() {
        return this._taskID;
    }

    /**
     * Get the status of the task instance.
     * @return the status of the task instance.
     */
    public long getStatus() {
        // The status is a raw long; Task.TaskStatus.fromLongValue turns it into the enum and maps
        // unknown values to UNKNOWN.
        return this._status;
    }

    public void setTaskInstant(String taskInstant) {
        this._taskInstant = taskInstant;
    }

    public void setStatus(long status) {
        this._status = status;
    }

    /**
     * Get the task instant of the task instance.
     */
    public String getTaskInstant() {
        return _taskInstant;
    }

    /**
     * Whether the save completed successfully.
     */
     public boolean isSuccess() {
        // Defaults to false when the response leaves out Success.
        return this._success;
    }
}
