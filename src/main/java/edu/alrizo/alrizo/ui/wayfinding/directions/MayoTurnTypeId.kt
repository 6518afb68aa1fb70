/*
 * Turn kinds reported by turnType(); two step classes here both report STRAIGHT.
 */
package edu.alrizo.alrizo.ui.wayfinding.directions

@Suppress("EnumEntryName")
internal enum class MayoTurnTypeId {
    STRAIGHT,
    ELEVATOR,
    STAIRS,
    FLOOR_CHANGE,
    BUILDING_CHANGE,
    BEAR_LEFT,
    BEAR_RIGHT,
    RIGHT,
    LEFT,
    UNKNOWN
}
