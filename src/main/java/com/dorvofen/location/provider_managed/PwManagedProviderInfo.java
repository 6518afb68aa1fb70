/*
 * Plain holder for one managed location provider, with its name, whether it is active, and a
 * confidence factor. The one-argument constructor delegates to the full one and gives an inactive
 * provider with confidence 0. The fields are public and mutable.
 */
package com.dorvofen.location.provider_managed;

public class PwManagedProviderInfo {

    public String providerName;
    public boolean isActive;
    public double confidenceFactor;

    public PwManagedProviderInfo(String callBackProviderName) {
        this(callBackProviderName, false, 0);
    }


    public PwManagedProviderInfo(String callBackProviderName, boolean isProviderActive, double confidenceFactor) {
        this.providerName = callBackProviderName;
        isActive = isProviderActive;
        this.confidenceFactor = confidenceFactor;
    }

    public String getProviderName() {
        return providerName;
    }

    public boolean isActive() {
        return isActive;
    }

    public double getConfidenceFactor() {
        return confidenceFactor;
    }

}
