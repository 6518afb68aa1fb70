/*
 * Holds the task being edited and a flag that asks the fragment to close on its next resume; both
 * survive configuration changes.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.todo.models.PatientCreatedTask;

public class PatientCreatedTaskViewModel extends ViewModel {
    private PatientCreatedTask task;
    /**
     * Set when a save finishes after state was saved, and read in onResume.
     */
    private boolean pendingNavigation;

    public void setPendingNavigation(boolean pendingNavigation) {
        this.pendingNavigation = pendingNavigation;
    }

    public PatientCreatedTask getTask() {
        return task;
    }

    public void setTask(PatientCreatedTask task) {
        this.task = task;
    }

    public boolean isPendingNavigation() {
        return pendingNavigation;
    }
}
