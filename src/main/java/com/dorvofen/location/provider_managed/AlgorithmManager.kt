package com.dorvofen.location.provider_managed

/**
 * Period in milliseconds between scheduled algorithm runs, i.e. two runs per second.
 */
const val ALGORITHM_INTERVAL_IN_MILLISECONDS = 500
