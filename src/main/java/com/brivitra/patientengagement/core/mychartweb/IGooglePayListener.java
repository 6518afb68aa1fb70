package com.brivitra.patientengagement.core.mychartweb;

/**
 * Told whether the device can pay with Google Pay.
 */
public interface IGooglePayListener {
    void onGooglePaySupportChecked(boolean isGooglePaySupported);
}
