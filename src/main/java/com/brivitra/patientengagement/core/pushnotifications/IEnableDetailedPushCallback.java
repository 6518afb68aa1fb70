/*
 * Reports through two callbacks whether enabling detailed push succeeded or failed.
 */
package com.brivitra.patientengagement.core.pushnotifications;

public interface IEnableDetailedPushCallback {

    void onSuccess();

    void onFailure();

}
