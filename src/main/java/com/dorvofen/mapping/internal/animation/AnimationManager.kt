/*
 * Runs camera animations one at a time through one shared instance. Each request becomes a
 * Movement in a per-source buffer. animate() hands at most one movement at a time to MapAnimator.
 * The lock guards isProcessing, which stays true from the hand-off until the map reports finish or
 * cancel. A finish also queues the next pass on AnimatorPool, so buffered movements play in turn.
 */
package com.dorvofen.mapping.internal.animation

import androidx.annotation.VisibleForTesting
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class AnimationManager private constructor() {
    companion object {
        const val SRC_RAW = "raw"
        const val SRC_LOCATION = "location"
        const val SRC_NAVIGATION = "navigation"
        const val SRC_USER = "user"
        const val SRC_MANAGED = "managed"
        /**
         * Used as the animateCamera duration, in milliseconds, when a caller gives none.
         */
        const val DEFAULT_DELAY = 500

        @JvmStatic
        val manager: AnimationManager
            get() = animationManager

        private val animationManager: AnimationManager by lazy {
            AnimationManager()
        }
    }

    private val lock = ReentrantLock()

    private var isProcessing = false

    private val buffer: Buffer = MultiSourceBuffer()

    private var mapAnimator: MapAnimator = MapAnimator()

    @VisibleForTesting
    internal fun setMapAnimator(mapAnimator: MapAnimator) {
        this.mapAnimator = mapAnimator
    }

    @VisibleForTesting
    internal fun setProcessing(isProcessing: Boolean) {
        this.isProcessing = isProcessing
    }

    fun reset() {
        lock.withLock {
            isProcessing = false
        }
    }

    fun animate() {
        // tryLock lets a caller that finds the lock busy return at once, and its movement stays
        // buffered for a later pass.
        if(lock.tryLock()) {
            try {
                if (!isProcessing) {
                    setProcessing(true)
                    process()
                }
            } finally {
                lock.unlock()
            }
        }
    }

    fun animate(source: String, map: GoogleMap, cameraPosition: CameraPosition) {
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
        animate(source, map, cameraUpdate)
    }

    fun animate(source: String, map: GoogleMap, cameraUpdate: CameraUpdate,
                       delay: Int = DEFAULT_DELAY) {
        val movement = Movement(source, map, cameraUpdate, delay)
        buffer.add(movement)

        animate()
    }

    private fun postAnimate() {
        AnimatorPool.pool.animate()
    }

    private fun process() {
        val movement = buffer.consume()

        movement?.let {
            mapAnimator.animateTo(it, object : AnimationListener {
                // Runs on the main thread, so the next pass is queued on the pool's executor
                // rather than run here.
                override fun onFinish() {
                    reset()
                    postAnimate()
                }

                override fun onCancel() {
                    reset()
                }
            })
        } ?: run {
            // consume also returns null when its own lock is busy, and clearing the flag lets the
            // next request start processing.
            setProcessing(false)
        }
    }

    interface AnimationListener {
        fun onFinish()
        fun onCancel()
    }
}
