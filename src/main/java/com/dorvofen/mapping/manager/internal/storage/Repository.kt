package com.dorvofen.mapping.manager.internal.storage

import java.io.File

/**
 * A file storage repository for downloaded building data.
 *
 */
@Suppress("RedundantVisibilityModifier")
interface Repository {
  /**
   * The root building data storage path.
   *
   */
  val root: String

  /**
   * Indicates any partially downloaded files in this location.
   *
   */
  val downloadBase: String

  /**
   * Indicates the location where a building bundle is extracted and loaded.
   *
   * @param buildingId Id for which path is being requested
   */
  fun getBuildingBase(buildingId: Long): String

  /**
   * Indicates the location for storage of a building bundle zip file.
   *
   * @param buildingId Id for which path is being requested
   */
  fun getBundle(buildingId: Long): File
}
