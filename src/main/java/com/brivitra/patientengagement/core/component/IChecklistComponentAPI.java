package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checklist access and fragment; the fragment may be null even for a non-null encounter.
 */
public interface IChecklistComponentAPI extends IComponentAPI {

    /**
     * Gets an instance of the checklist fragment.
     * @param encounterContext instance of {@link EncounterContext}
     * @param title The title to be used in the header of the fragment.
     * @param closeButtonStyle The style of the close button.
     * @return an instance of the checklist fragment, or null.
     */
    @Nullable
    Fragment getChecklistFragment(
            @NotNull EncounterContext encounterContext,
            @NotNull String title,
            @NotNull MyChartWebViewFragment.ButtonStyle closeButtonStyle);

    /**
     * Checks if a context has checklist access.
     * @param encounterContext instance of {@link EncounterContext}
     * @return a {@link ComponentAccessResult}
     */
    @NotNull
    ComponentAccessResult hasAccessForChecklist(@NotNull EncounterContext encounterContext);
}
