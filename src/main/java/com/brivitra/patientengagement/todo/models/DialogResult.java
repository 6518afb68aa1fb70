/*
 * Two outcomes, OK or CANCEL, that a dialog can report.
 */
package com.brivitra.patientengagement.todo.models;

public enum DialogResult {
    OK,
    CANCEL
}
