/*
 * Hands out the share-everywhere screen and decides whether the current patient may use it. The
 * fragment is returned only when a patient context with a patient exists, otherwise null. The
 * access check runs in a fixed order: a missing patient or organization gives NOT_AUTHENTICATED,
 * then a proxy viewing a patient with DENYSHAREEVERYWHERE gives MISSING_SECURITY, then an
 * organization without the SHARE_EVERYWHERE feature gives MISSING_SERVER_UPDATE.
 */
package com.brivitra.patientengagement.shareeverywhere;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IShareEverywhereComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

public class ShareEverywhereComponentAPI implements IShareEverywhereComponentAPI {
    @Override
    public Fragment getShareEverywhereFragment(@NonNull PatientContext patientContext) {
        if(patientContext != null && patientContext.getPatient() != null) {
            return ShareEverywhereFragment.getInstance(patientContext);
        }

        return null;
    }


    @Override
    public ComponentAccessResult hasAccessForShareEverywhere(@NonNull PatientContext patientContext) {
        if (patientContext != null && patientContext.getPatient() != null && patientContext.getOrganization() != null) {
            // The deny point counts only while isPatientProxy is true; otherwise it is not
            // consulted.
            if (patientContext.isPatientProxy() && patientContext.getPatient().hasSecurityPoint("DENYSHAREEVERYWHERE")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }

            if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.SHARE_EVERYWHERE)) {
                return ComponentAccessResult.MISSING_SERVER_UPDATE;
            }

            return ComponentAccessResult.ACCESS_ALLOWED;
        }

        return ComponentAccessResult.NOT_AUTHENTICATED;
    }
}
