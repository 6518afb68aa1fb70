/*
 * Holds one shared IOHelper, created on the first get() call. Assigning ioHelper replaces it.
 */
package com.dorvofen.location.provider_managed.internal.io

internal object IOHelperProvider {

    var ioHelper: IOHelper? = null


    /**
     * Lazy-initialized singleton instance
     */
    fun get(): IOHelper {
        return ioHelper ?: IOHelper().also { ioHelper = it }
    }


}
