/*
 * Groups an io scheduler and a main scheduler into one value.
 */
package com.dorvofen.mapping.manager.internal.util

import io.reactivex.Scheduler

@Suppress("RedundantVisibilityModifier")
data class Schedulers(val io: Scheduler, val main: Scheduler)
