package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface for the MyDocuments component API
 */
public interface IMyDocumentsComponentAPI extends IComponentAPI {

    // region Public methods ------------------------------------------------------------------------------------

    /**
     * Get a MyDocuments Fragment to display my documents for this context
     *
     * @param applicationContext The application context
     * @return MyDocuments Fragment
     */
    @Nullable
    Fragment getMyDocumentsFragment(@NonNull final PatientContext patientContext, @NonNull final Context applicationContext);

    /**
     * Get an Inpatient My Documents Fragment to display inpatient my documents.
     *
     * @param accessToken        The ABM Access Token
     * @param applicationContext The application context
     * @param browserType        The browserType I have access to
     * @return The Inpatient My Documents Fragment
     */
    @Nullable
    Fragment getInpatientMyDocumentsFragment(@NonNull final EncounterContext accessToken, @NonNull final Context applicationContext, @Nullable final String browserType, @NonNull boolean isFlipbookMDAllowed);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the MyDocuments (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param patientContext The PatientContext for the component access.
     * @return The access result for MyDocuments.
     */
    ComponentAccessResult hasAccessForMyDocuments(@NonNull final PatientContext patientContext);
    // endregion
}
