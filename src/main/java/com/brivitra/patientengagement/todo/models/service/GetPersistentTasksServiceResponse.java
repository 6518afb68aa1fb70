/*
 * Gson target for a persistent-tasks reply; its Tasks list stays empty, not null, when the reply
 * omits the key.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.Task;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetPersistentTasksServiceResponse {
    @SerializedName("Tasks")
    private List<Task> _tasks = new ArrayList<>();

    public List<Task> getTasks() {
       return _tasks;
    }
}
