/*
 * Only logs the result of stopping the GPS provider; errors are not passed on, so stop carries on
 * either way.
 */
package com.dorvofen.location.provider_managed

import android.util.Log

import com.dorvofen.location.provider_managed.model.Response

class AlgorithmManagerStopGpsProviderClosure : Response {
    override fun onError(error: Throwable) {
        Log.d(AlgorithmManager.TAG, "Error while stopping Gps provider: ${error.message}")
    }

    override fun onSuccess() {
        Log.d(AlgorithmManager.TAG, "Gps provider stopped")
    }
}
