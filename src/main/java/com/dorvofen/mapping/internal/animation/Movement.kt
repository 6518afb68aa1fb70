/*
 * One queued camera change: the target map, the update, the duration in milliseconds and the
 * source key the buffer groups it by.
 */
package com.dorvofen.mapping.internal.animation

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap

internal data class Movement(val source: String, val map: GoogleMap,
                                  val cameraUpdate: CameraUpdate, val delay: Int)
