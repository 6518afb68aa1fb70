/*
 * Gson target for a reply of patient-created tasks; the Tasks list starts empty, so getTasks
 * returns an empty list rather than null when the key is absent.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetPatientCreatedTasksServiceResponse {
    @SerializedName("Tasks")
    private List<PatientCreatedTask> _tasks = new ArrayList<>();

    public List<PatientCreatedTask> getTasks() {
      return _tasks;
    }
}
