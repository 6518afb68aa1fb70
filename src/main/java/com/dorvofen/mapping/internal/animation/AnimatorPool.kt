/*
 * Moves animation requests onto one single-thread executor, so AnimationManager's animate calls
 * run one at a time, off the caller's thread. addTask queues a request that buffers a movement,
 * and animate() queues a bare processing pass, which AnimationManager schedules after each
 * finished animation. addResetTask instead clears the processing flag directly on the calling
 * thread.
 */
package com.dorvofen.mapping.internal.animation

import androidx.annotation.VisibleForTesting
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

class AnimatorPool {
    companion object {
        @JvmStatic
        val pool: AnimatorPool
            get() = animatorPool

        private val animatorPool: AnimatorPool by lazy {
            AnimatorPool()
        }
    }

    private var animationManager: AnimationManager = AnimationManager.manager

    /**
     * With one worker thread, tasks run in the order they were submitted.
     */
    private var pool: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    @VisibleForTesting
    internal fun setManager(manager: AnimationManager) {
        animationManager = manager
    }

    @VisibleForTesting
    internal fun setPool(pool: ScheduledExecutorService) {
        this.pool = pool
    }

    fun addResetTask() {
        animationManager.reset()
    }

    fun addTask(source: String, map: GoogleMap, cameraPosition: CameraPosition) {
        pool.execute {
            animationManager.animate(source, map, cameraPosition)
        }
    }

    fun addTask(source: String, map: GoogleMap, cameraUpdate: CameraUpdate) {
        pool.execute {
            animationManager.animate(source, map, cameraUpdate)
        }
    }

    fun animate() {
        pool.execute {
            animationManager.animate()
        }
    }
}
