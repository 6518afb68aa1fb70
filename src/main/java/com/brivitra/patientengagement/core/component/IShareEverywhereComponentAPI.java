package com.brivitra.patientengagement.core.component;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface for the Share Everywhere component api
 */
public interface IShareEverywhereComponentAPI extends IComponentAPI {

    /**
     * @param patientContext patient context to open the proxy for
     * @return {@link ComponentAccessResult#ALLOW_ACCESS} to allow access, otherwise to deny access for a specific reason
     */
    ComponentAccessResult hasAccessForShareEverywhere(@Nullable PatientContext patientContext);

    /**
     * Companion to hasAccessForShareEverywhere; check that result before asking for the fragment.
     */
    Fragment getShareEverywhereFragment(@Nullable PatientContext patientContext);
}
