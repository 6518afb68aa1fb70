/*
 * Creates its value once, on the first getInstance call, and returns that value on every later
 * call; later arguments are ignored.
 */
package com.belnovel.common

/**
 *
 * Helpers for lazy generation of values
 */
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val checkInstance = instance
        if(checkInstance != null) {
            return checkInstance
        }

        return synchronized(this) {
            // Rechecked inside the lock, since another thread may have created it meanwhile.
            val checkInstanceAgain = instance
            if(checkInstanceAgain != null) {
                checkInstanceAgain
            } else {
                val created = creator!!.invoke(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
