/*
 * A patient context whose organization, patient and user are read from the RestrictedAccessSession
 * singleton on every call, not from the superclass getters. The results therefore follow whatever
 * that session currently holds.
 */
package com.brivitra.patientengagement.authentication.models;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;

public class RestrictedAccessPatientContext extends PatientContext {

    /**
     * The IDs are only handed to PatientContext; the three overrides below never consult them.
     */
    public RestrictedAccessPatientContext(String testUserId, String testPatientId, String testOrganizationId) {
        super(testUserId, testPatientId, testOrganizationId);
    }

    @Override
    public IPEOrganization getOrganization() {
        return RestrictedAccessSession.getInstance().getOrganization();
    }

    @Override
    @Nullable
    public IPEPatient getPatient() {
        return RestrictedAccessSession.getInstance().getPatient();
    }

    @Override
    public IPEUser getUser() {
        return RestrictedAccessSession.getInstance().getUser();
    }
}
