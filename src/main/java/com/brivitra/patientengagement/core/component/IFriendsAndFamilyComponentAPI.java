/*
 * Declares a component contract built around an EncounterContext. Two factories return a Fragment,
 * or null, for updates and for access, each taking a title and a
 * MyChartWebViewFragment.ButtonStyle. Two matching checks return a non-null ComponentAccessResult
 * for the same encounter.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IFriendsAndFamilyComponentAPI extends IComponentAPI {

    /**
     * Marked nullable, so callers must handle a missing fragment even when all three arguments are
     * non-null.
     */
    @Nullable Fragment getFriendsAndFamilyUpdatesFragment(@NotNull EncounterContext encounterContext, @NotNull String fragmentTitle,
                                                          @NotNull MyChartWebViewFragment.ButtonStyle buttonCustomization);

    @Nullable Fragment getFriendsAndFamilyAccessFragment(@NotNull EncounterContext encounterContext, @NotNull String fragmentTitle,
                                                         @NotNull MyChartWebViewFragment.ButtonStyle buttonCustomization);

    @NotNull ComponentAccessResult hasAccessForFriendsAndFamilyUpdates(@NotNull EncounterContext encounterContext);

    @NotNull ComponentAccessResult hasAccessForFriendsAndFamilyAccess(@NotNull EncounterContext encounterContext);

}
