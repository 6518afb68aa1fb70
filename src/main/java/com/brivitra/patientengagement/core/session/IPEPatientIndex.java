package com.brivitra.patientengagement.core.session;

/**
 * Interface which can be used as a callback for getting the position of the current IPEPatient in the user proxy list
 */
public interface IPEPatientIndex {
    /**
     * This returns the index of where the current patient session is in the list of proxy accounts or users the signed in user has access to.
     * @return The index of the current patient session in the full list of accounts names/ids. An integer is returned.
     */
    int getPatientIndex();
}
