/*
 * Wraps a mutable Boolean flag so it can be shared and changed by reference.
 */
package com.brivitra.patientengagement.core.mychartweb.cache

internal data class LockBoolean(var lock: Boolean)
