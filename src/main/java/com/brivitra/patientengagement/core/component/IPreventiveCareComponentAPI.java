package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface for the PreventiveCare component API
 */
public interface IPreventiveCareComponentAPI extends IComponentAPI {
    /**
     * Gets the MyChartWebViewFragment for display in the Preventive Care activity in Home.
     *
     * @param patientContext The PatientContext for which to get the Preventive Care MyChartWebViewFragment.
     * @param context The Android context.
     * @return The MyChartWebViewFragment with params set to display the preventive care page.
     */
    @Nullable MyChartWebViewFragment getPreventiveCareFragment(@NonNull PatientContext patientContext, @NonNull Context context);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the PreventiveCare (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     * @param patientContext The PatientContext for which to check for preventive care access.
     * @return The access result for Preventive Care.
     */
    ComponentAccessResult hasAccessForPreventiveCare(@NonNull PatientContext patientContext);
}
