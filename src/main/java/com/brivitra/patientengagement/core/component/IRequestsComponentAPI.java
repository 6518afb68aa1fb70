package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * Interface for the Requests Component API
 */
public interface IRequestsComponentAPI extends IComponentAPI {
    /**
     * Get a Requests Fragment for this context
     *
     * @param encounterContext The access token
     * @return The Requests Fragment
     */
    @Nullable
    Fragment getRequestsFragment(@NonNull final EncounterContext encounterContext, @NonNull final Context applicationContext, @Nullable final String browserType);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the Requests (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param encounterContext The EncounterContext for which access is being checked.
     * @return The ComponentAccessResult indicating whether or not the user has access to the Requests.
     */
    ComponentAccessResult hasAccessForRequests(@NonNull final EncounterContext encounterContext);
}
