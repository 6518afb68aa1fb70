package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

import org.jetbrains.annotations.Nullable;

/**
 * API Class for WorkflowSteps
 */

public interface IWorkflowStepComponentAPI extends IComponentAPI {
    /**
     * Gets a fragment for the provided EncounterContext
     * @param encounterContext The EncounterContext to use in the Fragment
     * @return Fragment to display
     */
    @Nullable
    Fragment getWorkflowStepWidgetteFragment(@Nullable EncounterContext encounterContext);

    /**
     * Checks for access to a Workflow Step
     * @param encounterContext The encounter context for which access should occur
     * @return Access level
     */
    @Nullable
    ComponentAccessResult hasAccessForWorkflowStep(@Nullable EncounterContext encounterContext);
}
