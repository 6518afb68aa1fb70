/*
 * Maps a building id to storage paths under the root directory: extracted data goes in
 * bundles/<id> and zips go in bundles/downloads.
 */
package com.dorvofen.mapping.manager.internal.storage

import java.io.File

@Suppress("RedundantVisibilityModifier")
class BuildingRepository(
    private val rootDir: String
) : Repository {

  override val root: String
    get() = rootDir

  override val downloadBase: String =
      "$rootDir${File.separator}bundles${File.separator}downloads"

  override fun getBuildingBase(buildingId: Long): String {
    return "$rootDir${File.separator}bundles${File.separator}$buildingId"
  }

  override fun getBundle(buildingId: Long): File {
    // For id 42 and separator "/", this gives <root>/bundles/downloads/42.zip; the file itself is
    // not created.
    return File("$downloadBase${File.separator}$buildingId.zip")
  }
}
