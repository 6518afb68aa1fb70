package com.dorvofen.azul.wrapper

const val ARG_PRESSURE: String = "pressure"
const val ARG_MOTION: String = "motion"

/**
 * Sentinel floor id meaning no floor.
 */
const val NO_FLOOR_ID = -1L

const val TOP_LEFT: String = "topLeft"
const val TOP_RIGHT: String = "topRight"
const val BOTTOM_LEFT: String = "bottomLeft"
const val BOTTOM_RIGHT: String = "bottomRight"

const val LATITUDE: String = "latitude"
const val LONGITUDE: String = "longitude"

const val XY_MARKER_1 : String = "XY_MARKER_1"
const val XY_MARKER_2 : String = "XY_MARKER_2"
const val XY_MARKER_3 : String = "XY_MARKER_3"

/**
 * Maximum number of samples kept for the baseline pressure.
 */
const val BASELINE_PRESSURE_MAX_SIZE = 50

/**
 * Number of recent floor readings retained.
 */
const val PAST_FLOOR_READINGS_BUFFER_SIZE = 5

/**
 * Pressure difference needed before switching floor.
 */
const val PRESSURE_FLOOR_SWITCHING_THRESHOLD : Double = 0.25

const val BASELINE_PRESSURE_MAX_AMPLITUDE : Double = 0.08
