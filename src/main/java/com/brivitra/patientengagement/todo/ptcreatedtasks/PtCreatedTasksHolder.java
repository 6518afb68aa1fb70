/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

public final class PtCreatedTasksHolder {}
