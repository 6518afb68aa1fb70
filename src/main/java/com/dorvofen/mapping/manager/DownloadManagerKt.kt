/*
 * Defines a preference key prefix shared by the download code.
 */
package com.dorvofen.mapping.manager

/**
 * DownloadManager appends an underscore and building id, e.g. PREFERENCE_ETAG_42, to store each
 * bundle's etag.
 */
internal const val PREFERENCE_ETAG = "PREFERENCE_ETAG"
