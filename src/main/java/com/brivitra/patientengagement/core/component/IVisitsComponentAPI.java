package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Component API to get various visits.
 */
public interface IVisitsComponentAPI extends IComponentAPI {
    /**
     * Check if, given access to components for after visit summary.
     * @param encounterContext The encounters to check.
     * @return The access result
     */
    @NotNull
    ComponentAccessResult hasAccessForAfterVisitSummary(@NotNull EncounterContext encounterContext);

    /**
     * Check if, given access to components for bedside visit notes.
     * @param encounterContext The encounters to check.
     * @return The access result
     */
    @NotNull
    ComponentAccessResult hasAccessForBedsideVisitNotes(@NotNull EncounterContext encounterContext);

    /**
     * Gets the fragment for after visit summaries.
     * @param encounterContext the encounters for which visits will be displayed.
     * @param areEncountersSynced indicates whether the encounters are already synced.
     * @param selectedMenuItemString The display name of the tab in the menu.
     * @return The page.
     */
    @NotNull
    Fragment getBedsideAfterVisitSummaryFragment(@NotNull EncounterContext encounterContext, boolean areEncountersSynced, @Nullable String selectedMenuItemString);

    /**
     * Gets a visit notes fragment.
     * @param encounterContext the encounters for which visits will be displayed.
     * @param selectedMenuItemString The display name of the tab in the menu.
     * @return The page fragment.
     */
    @Nullable
    Fragment getBedsideVisitNotesFragment(@Nullable EncounterContext encounterContext, @Nullable String selectedMenuItemString);

    /**
     * Gets the AVS PDF Fragment
     * @param patientContext the patient context this visit is for
     * @param visitDat The visit date to get the AVS for
     * @param selectedMenuItemString The string shown in the menu
     * @return The AVS PDF fragment
     */
    @Nullable
    Fragment getAvsPdfFragment(@Nullable PatientContext patientContext, @NotNull String visitDat, @Nullable String selectedMenuItemString);

    /**
     * Returns a page that is never null, unlike the AVS PDF and bedside notes getters above, so
     * callers need no null check here.
     */
    @NotNull
    Fragment getMOPastVisitDetailsFragment(@NotNull PatientContext patientContext, @Nullable String selectedMenuItemString);

    /**
     * A null org ID is accepted, so implementations must answer for a visit with no organization
     * rather than throw.
     */
    boolean isExternalVisit(@Nullable String orgId);

    /**
     * Both arguments may be null; callers use the answer to choose between this page and the other
     * visit fragments.
     */
    boolean shouldUseMOPastVisitDetails(@Nullable PatientContext patientContext, @Nullable String selectedMenuItemString);

    /**
     * The QSP getters return query-string parameter names that are never null, so callers can
     * build the query without checking.
     */
    @NotNull
    String getMOPastVisitDetailsModeQSP();

    @NotNull
    String getMOPastVisitDetailsOrgIdQSP();

    @NotNull
    String getMOPastVisitDetailsIsExternalQSP();

    /**
     * The visit date may be null, while the parameter list must be given even when it is empty.
     */
    @NotNull
    Bundle getMOPastVisitDetailsBundle(@NotNull PatientContext patientContext, @NotNull Context context, @Nullable String visitDate, @NotNull List<? extends Parameter> parameters);
}
