package com.brivitra.patientengagement.core.deeplink;

/**
 * Capability flags for H2G launch contexts. Both default to false, so implementers opt in by
 * overriding them.
 */
public interface IRemoteOrganizationSupport {
    default boolean launchesH2GContextLocally() {
        return false;
    }

    default boolean supportsH2GLaunchContext() {
        return false;
    }
}
