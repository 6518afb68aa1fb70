/*
 * Pairs a campus zip file with a flag saying whether it came from cache.
 */
package com.dorvofen.mapping.manager.campus.repository

import java.io.File

data class CampusBundle(val zipFile: File, val isFromCache: Boolean)
