/*
 * Receives a child screen's outcome: its host type, a dialog result and an intent carrying the
 * result data.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Intent;

import com.brivitra.patientengagement.todo.models.DialogResult;
import com.brivitra.patientengagement.todo.models.HostType;

public interface TaskHostResultListener {
    void onTaskHostResult(HostType hostType, DialogResult dialogResult, Intent resultIntent);
}
