/*
 * Gives each task state a fixed integer code, with an integer lookup that falls back to UNKNOWN
 * for any code no constant carries.
 */
package com.brivitra.patientengagement.todo.enums;

/**
 * An enum for the status of a task.
 */
public enum TaskStatus {
  UNKNOWN(-99),
  ERROR(-1),
  NOT_STARTED(0),
  IN_PROGRESS(1),
  COMPLETED(2);

  private int value;

  /**
   * Overloads the generated valueOf(String) with a linear scan, so 1 gives IN_PROGRESS and 7 gives
   * UNKNOWN.
   */
  public static TaskStatus valueOf(int value) {
    for (TaskStatus status : TaskStatus.values()) {
      if (status.getValue() == value) {
        return status;
      }
    }
    return UNKNOWN;
  }

  TaskStatus(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
