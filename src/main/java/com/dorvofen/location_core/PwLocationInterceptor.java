/*
 * Abstract LocationListener base that stores the PwLocationListener to hand updates to and a
 * provider name; the LocationListener callbacks themselves are left to subclasses.
 */
package com.dorvofen.location_core;

import android.location.LocationListener;

/**
 * All providers should inherit {@link com.dorvofen.location_core.PwLocationInterceptor} to support map switching.
 */
public abstract class PwLocationInterceptor implements LocationListener {

    public static final String KEY_EXTRA_MAP_INDEX = "mapIndex";

    public PwLocationListener mPwLocationListener;
    public String provider;

    public void setProvider(String provider){
        this.provider = provider;
    }

    public PwLocationListener getPwLocationListener() {
        return mPwLocationListener;
    }

    /**
     * Replaces any earlier listener, so only one is held at a time.
     */
    public void setPwLocationListener(PwLocationListener mPwLocationListener) {
        this.mPwLocationListener = mPwLocationListener;
    }
}
