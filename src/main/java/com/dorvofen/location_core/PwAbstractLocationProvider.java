/*
 * Supplies state shared by location providers: a weakly held Context, a connectivity detector, an
 * interceptor and an updating flag. requestLocationUpdates and removeLocationUpdates only toggle
 * that flag, after a null check on request. isAvailable, getSettingIntentAction and
 * locationProviderName are not implemented here and are left to subclasses.
 */
package com.dorvofen.location_core;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class PwAbstractLocationProvider implements PwLocationProvider {

    public PwLocationInterceptor mPwLocationInterceptor;
    public PwLocationProviderConnectivityDetector pwLocationProviderConnectivityDetector;
    /**
     * Held weakly so the provider does not keep an Activity or other Context alive; getContext
     * returns null once that Context has been collected.
     */
    public WeakReference<Context> mContextWeakReference;
    public boolean mUpdating;

    public PwAbstractLocationProvider() {
    }

    /***
     * Constructor to use per a single indoor map
     * @param context Context can't be null
     */
    public PwAbstractLocationProvider(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        // The null check comes first because a WeakReference over null would make getContext
        // return null.
        mContextWeakReference = new WeakReference<>(context);
    }

    /***
     * Constructor to use per a multiple indoor maps.
     * @param context Context can't be null.
     * @param pwLocationProviderConnectivityDetector Provide connection state (Wifi, Bluetooth).
     * @param pwLocationInterceptor Helps to notify providers about connection state (Bluetooth on/off, Wifi on/off).
     */
    public PwAbstractLocationProvider(Context context,
            PwLocationProviderConnectivityDetector pwLocationProviderConnectivityDetector,
            PwLocationInterceptor pwLocationInterceptor) {
        // All three arguments are required here; each null is rejected with
        // IllegalArgumentException before any field is assigned.
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        if (pwLocationProviderConnectivityDetector == null) {
            throw new IllegalArgumentException("pwLocationProviderConnectivityDetector should not be null");
        }
        if (pwLocationInterceptor == null) {
            throw new IllegalArgumentException("pwLocationInterceptor should not be null");
        }
        mContextWeakReference = new WeakReference<>(context);
        this.pwLocationProviderConnectivityDetector = pwLocationProviderConnectivityDetector;
        mPwLocationInterceptor = pwLocationInterceptor;
    }

    @Override
    public long getFirstUpdateTime() {
        // Default of 0 for providers that do not record when their first update arrived.
        return 0;
    }

    public Context getContext() {
        return mContextWeakReference.get();
    }

    public PwLocationInterceptor getLocationInterceptor() {
        return mPwLocationInterceptor;
    }

    public PwLocationProviderConnectivityDetector getPwLocationProviderConnectivityDetector() {
        return pwLocationProviderConnectivityDetector;
    }

    public boolean isUpdating() {
        return mUpdating;
    }

    @Override
    public void removeLocationUpdates(PwLocationListener pwLocationListener) {
        // Clears the flag no matter which listener is passed; the argument is not used here.
        mUpdating = false;
    }

    @Override
    public void requestLocationUpdates(PwLocationListener pwLocationListener) throws IllegalArgumentException {
        // A null listener is rejected before mUpdating is touched, so a failed request leaves
        // isUpdating unchanged.
        if (pwLocationListener == null) {
            throw new IllegalArgumentException("pwLocationListener can't be null");
        }
        mUpdating = true;
    }
}
