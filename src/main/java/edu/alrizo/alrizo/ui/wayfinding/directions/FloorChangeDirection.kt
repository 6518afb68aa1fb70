package edu.alrizo.alrizo.ui.wayfinding.directions

/**
 * Enum classes to tell if it's a floor up or floor down maneuver.
 */
internal enum class FloorChangeDirection { FloorChangeSameFloor, FloorChangeUp, FloorChangeDown }
