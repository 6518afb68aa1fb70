/*
 * Gson target for the progress reply, holding TaskTypeProgress entries that can be looked up by
 * task type.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetProgressServiceResponse {
    @SerializedName("ProgressList")
    private List<TaskTypeProgress> _progressList = new ArrayList<>();

    /**
     * Scans in order and returns the first entry whose type matches. When none matches, it returns
     * a new TaskTypeProgress for that type, so callers never get null and a missing category shows
     * as an empty entry.
     */
    public TaskTypeProgress getProgress(Task.TaskType taskType) {
        for (int i = 0; i < _progressList.size(); i++) {
            if (_progressList.get(i).getTaskType() == taskType) {
                return _progressList.get(i);
            }
        }
        return new TaskTypeProgress(taskType);
    }

    public List<TaskTypeProgress> getProgressList() {
        return _progressList;
    }
}
