/*
 * Base for suspending tasks that return R, giving subclasses UserPreferences built lazily from the
 * constructor context and a device id read from them.
 */
package edu.alrizo.alrizo.task

import android.content.Context

import edu.alrizo.alrizo.utility.UserPreferences

abstract class AsyncTask<R>(context: Context? = null) {
    companion object {
        @JvmStatic
        private fun createUserPreferences(context: Context?) = UserPreferences(context)

        @JvmStatic
        private fun resolveDeviceId(task: AsyncTask<*>) = task.userPreferences?.prefDeviceId
    }

    val userPreferences: UserPreferences? by lazy {
        createUserPreferences(context)
    }
    /**
     * Computed once on first access and then cached, even when the result is null.
     */
    val deviceId: String? by lazy {
        resolveDeviceId(this)
    }

    abstract suspend fun run(): R?
}
