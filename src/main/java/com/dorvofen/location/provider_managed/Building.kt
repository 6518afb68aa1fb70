/*
 * Moshi-decoded building record with platform configuration, floors and optional provider configs;
 * AlgorithmManager sets up beacon scanning only when prismConfig is present.
 */
package com.dorvofen.location.provider_managed

import com.dorvofen.location.provider_managed.config.Gps
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Building(val id: String,
                    val name: String,
                    val streetAddress: String,
                    val android: PlatformConfiguration,
                    val floors: List<Floor>,
                    val vbleConfig: Vble?,
                    val cmxConfig: CMX?,
                    val prismConfig: Prism?,
                    val gpsConfig: Gps?) {

    /**
     * True when any of the four provider configs is set; for example, only gpsConfig present gives
     * true, and none gives false.
     */
    internal fun hasProviderConfig() = vbleConfig != null
            || cmxConfig != null
            || prismConfig != null
            || gpsConfig != null
}
