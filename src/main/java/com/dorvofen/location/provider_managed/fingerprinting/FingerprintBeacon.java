package com.dorvofen.location.provider_managed.fingerprinting;

/**
 * One beacon of a building's beacon file ("data" list): its id, which fingerprint readings name,
 * its uuid, major and minor, and the floor it is deployed on.
 */
public class FingerprintBeacon {
    public String id = null;
    public String uuid = null;
    public int major;
    public int minor;
    public int floorId;

    public FingerprintBeacon() {}

    public String getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
