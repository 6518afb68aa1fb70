/*
 * Handles the result of provider loading for start: failure clears the manager's initialized flag
 * and logs, success starts a one-thread executor that calls wrapper.run at a fixed rate.
 */
package com.dorvofen.location.provider_managed

import android.util.Log

import com.dorvofen.azul.wrapper.AzulWrapper

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class AlgorithmManagerStartClosure1x1x1x2(private val manager: AlgorithmManager, private val wrapper: AzulWrapper) : AlgorithmManager.ProviderCallback{

    override fun onFailure(e: Throwable) {
        manager.initialized = false
        Log.e(AlgorithmManager.TAG, "Failed to load Provider services, Error = ", e)
    }

    override fun onSuccess() {
        val executor = ScheduledThreadPoolExecutor(1)
        // First run has no delay, then one every 500 ms; a slow run delays the next instead of
        // overlapping, and a thrown exception stops later runs.
        manager.algoTask = executor.scheduleAtFixedRate({ wrapper.run() }, 0, ALGORITHM_INTERVAL_IN_MILLISECONDS.toLong(), TimeUnit.MILLISECONDS)
        executor.also { manager.algoExecutor = it }
        val elapsedTimeMillis = System.currentTimeMillis() - manager.loadTimeStart
        // For example, 2350 ms elapsed logs 2.35 seconds.
        val elapsedTimeSec = elapsedTimeMillis/1000.0
        Log.d(AlgorithmManager.TAG, " /// <-- Algorithm manager finished loading -- ElapsedTime: $elapsedTimeSec seconds")
    }
}
