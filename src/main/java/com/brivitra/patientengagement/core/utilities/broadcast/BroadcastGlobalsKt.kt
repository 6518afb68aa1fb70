@file:JvmName("BroadcastGlobalsKt")

package com.brivitra.patientengagement.core.utilities.broadcast

import android.content.Intent
import android.content.IntentFilter

/**
 * Prefix for broadcast action strings; being internal, it is visible only within this module.
 */
internal const val BROADCAST_NAMESPACE = "com.brivitra.patientengagement.core.broadcast."

/**
 * Creates an [IntentFilter] that matches the given [actions].
 *
 * @param actions The actions to add to the filter.
 * @return An [IntentFilter] that matches any of the [actions].
 */
fun intentFilterOf(vararg actions: String) = IntentFilter().apply {
    // An empty argument list produces a filter that matches no action.
    actions.forEach(::addAction)
}

/**
 * Creates an [IntentFilter] that matches the given [actions].
 *
 * @param actions The actions to add to the filter.
 * @return An [IntentFilter] that matches any of the [actions].
 */
fun intentFilterOf(actions: Collection<String>) = IntentFilter().apply {
    // Duplicate actions are passed to addAction unchanged.
    actions.forEach(::addAction)
}

/**
 * Unwraps the action from an [Intent]; this will return `""` if the action is `null` (and thus
 * cannot be matched by an [IntentFilter]).
 */
fun Intent?.unwrapAction() = this?.action.orEmpty()
