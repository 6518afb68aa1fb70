package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mychartweb.IGooglePayListener;

/**
 * Google Pay helpers.
 */
public final class GooglePayUtil {

    private GooglePayUtil() {
    }

    /**
     * Tells the listener whether the device can pay with Google Pay. The Google Pay client
     * (play-services-wallet) is not part of this build, so payments are never offered through it.
     */
    public static void checkGooglePaySupport(@Nullable Activity activity, @Nullable IGooglePayListener listener) {
        if (listener != null) {
            listener.onGooglePaySupportChecked(false);
        }
    }
}
