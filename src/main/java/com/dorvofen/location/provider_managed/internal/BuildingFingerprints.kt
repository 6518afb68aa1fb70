/*
 * Mutable data holder, empty by default, pairing Int keys with files, plus lists of floor ids and
 * file names.
 */
package com.dorvofen.location.provider_managed.internal

import java.io.File

data class BuildingFingerprints(val floorMap: MutableMap<Int, File> = mutableMapOf(),
                                var floorIds: MutableList<Long> = mutableListOf(),
                                val fileNames: MutableList<String> = mutableListOf())
