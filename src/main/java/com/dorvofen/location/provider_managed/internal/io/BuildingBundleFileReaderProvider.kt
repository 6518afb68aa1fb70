/*
 * Holds one shared BuildingBundleFileReader, created on the first get() call.
 */
package com.dorvofen.location.provider_managed.internal.io

internal object BuildingBundleFileReaderProvider {

    /**
     * When this is assigned before get(), that reader is returned instead of a new one.
     */
    var buildingBundleFileReader: BuildingBundleFileReader? = null

    /**
     * Lazy-initialized singleton instance
     */
    fun get(): BuildingBundleFileReader {
        return buildingBundleFileReader ?: BuildingBundleFileReader().also { buildingBundleFileReader = it }
    }

}
