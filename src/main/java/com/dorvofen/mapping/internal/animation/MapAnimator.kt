/*
 * Runs a Movement's camera animation on the main thread. animateTo posts to a main-looper Handler,
 * which calls animateCamera with the movement's update and delay. It then passes the map's finish
 * or cancel callback on to the AnimationManager listener.
 */
package com.dorvofen.mapping.internal.animation

import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.google.android.gms.maps.GoogleMap

internal class MapAnimator {
    companion object {
        private val TAG = MapAnimator::class.java.simpleName
    }

    private var handler: Handler = Handler(Looper.getMainLooper())

    @VisibleForTesting
    internal fun setHandler(handler: Handler) {
        this.handler = handler
    }

    fun animateTo(movement: Movement, listener: AnimationManager.AnimationListener) {
        // Posting lets animateTo return at once to the executor thread that called it.
        handler.post {
            movement.map.animateCamera(movement.cameraUpdate, movement.delay, object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    listener.onFinish()
                }

                override fun onCancel() {
                    listener.onCancel()
                }
            })
        }
    }
}
