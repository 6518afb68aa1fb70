/*
 * Gson target for the reply to saving task instances, with one save-info entry per instance; the
 * list has no default and is null when TaskInstances is absent.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.TaskInstanceSaveInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PutTaskInstancesServiceResponse {
    @SerializedName("TaskInstances")
    private List<TaskInstanceSaveInfo> _taskInstanceSaveInfoList;

    @SerializedName("AllSuccess")
    private boolean allSuccess;

    public List<TaskInstanceSaveInfo> getTaskInstanceSaveInfos() {
      return _taskInstanceSaveInfoList;
    }
}
