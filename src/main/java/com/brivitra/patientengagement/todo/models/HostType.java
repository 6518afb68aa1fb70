/*
 * Four host kinds as plain constants, with no values or behavior.
 */
package com.brivitra.patientengagement.todo.models;

public enum HostType {
    MEDS_BUCKET_TASK_HOST,
    MANAGE_REMINDER_HOST,
    MANAGE_REMINDER_SCHEDULE_HOST,
    PATIENT_CREATED_TASK
}
