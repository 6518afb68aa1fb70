@file:JvmName("SensorManagerKt")

package com.dorvofen.location.provider_managed

/**
 * 9 sensor values make up a 3x3 rotation matrix. As a 1D list, this is 9.
 */
const val ROW_MATRIX_LENGTH = 9

/**
 * All sensor values are split into 3 parts, one for each axis.
 */
const val NUMBER_OF_AXES = 3

/**
 * AKA standard gravity, or the gravitational force of the Earth.
 * Conversion from units of g to meters/second^2.
 */
const val METERS_PER_SECOND_SQUARED_IN_ONE_G_UNIT = 9.80665f
