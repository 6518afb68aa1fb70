/*
 * Receives the outcome of starting the GPS provider: a failure is logged and passed to the
 * provider callback as onFailure, while success is only logged.
 */
package com.dorvofen.location.provider_managed

import android.util.Log

import com.dorvofen.location.provider_managed.model.Response

class AlgorithmManagerLoadProviderServicesClosure2(private val callback: AlgorithmManager.ProviderCallback) : Response {
    override fun onError(error: Throwable) {
        Log.d(AlgorithmManager.TAG, "Error starting Gps provider : ${error.message}")
        callback.onFailure(error)
    }

    override fun onSuccess() {
        Log.d(AlgorithmManager.TAG, "Gps provider started successfully.")
    }
}
