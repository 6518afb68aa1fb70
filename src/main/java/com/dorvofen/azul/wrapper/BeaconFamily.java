/*
 * Mutable holder of beacon tuning values for a UUID string, such as power thresholds, sampling
 * limits and attenuation, with a toString listing every field.
 */
package com.dorvofen.azul.wrapper;

public class BeaconFamily {

    public String Description;
    public String UUID;
    public double BEACON_NEAR_PORTAL_POWER;
    public double BEACON_PORTAL_POWER_DELTA;
    public double MIN_BEACON_POWER;
    public double BEACON_MAX_POWER_STDDEV;
    public double BEACON_MINSAMPLES_PER_SECOND;
    public double BEACON_MAX_SAMPLE_BAD;
    public float ATTENUATION;

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers printed raw, so a null Description
        // shows as Description='null' and an unset power shows as MIN_BEACON_POWER=0.0.
        return "BeaconFamily{" +
                "Description='" + Description + '\'' +
                ", UUID='" + UUID + '\'' +
                ", BEACON_NEAR_PORTAL_POWER=" + BEACON_NEAR_PORTAL_POWER +
                ", BEACON_PORTAL_POWER_DELTA=" + BEACON_PORTAL_POWER_DELTA +
                ", MIN_BEACON_POWER=" + MIN_BEACON_POWER +
                ", BEACON_MAX_POWER_STDDEV=" + BEACON_MAX_POWER_STDDEV +
                ", BEACON_MINSAMPLES_PER_SECOND=" + BEACON_MINSAMPLES_PER_SECOND +
                ", BEACON_MAX_SAMPLE_BAD=" + BEACON_MAX_SAMPLE_BAD +
                ", ATTENUATION=" + ATTENUATION +
                '}';
    }
}
