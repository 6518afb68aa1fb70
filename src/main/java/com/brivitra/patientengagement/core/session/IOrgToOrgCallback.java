package com.brivitra.patientengagement.core.session;

/**
 * Interface which can be used as a callback for changing the current organization
 */
public interface IOrgToOrgCallback {
    /**
     * Callback for applying Org to Org connection
     * @param didSucceed true if the organization switch was successful, false otherwise
     */
    void orgToOrgResult(boolean didSucceed);
}
