/*
 * Callback that the expandable section button calls after each expand or collapse click.
 */
package com.brivitra.patientengagement.medications.views;

public interface ToggleListener {
    void onToggle();
}
