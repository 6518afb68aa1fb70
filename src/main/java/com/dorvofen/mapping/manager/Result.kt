package com.dorvofen.mapping.manager

/**
 * Outcome of a database insert/remove.
 *
 * success represents if the insert/remove was successful, entryRemoved holds the row added/removed.
 */

data class Result(val success: Boolean, val entryRemoved: Long)
