package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetToDoChangesServiceResponse {
    @SerializedName("ToDoChanges")
    private List<ToDoChange> _toDoChanges;

  public List<ToDoChange> getChanges() {
      return _toDoChanges;
  }
}
