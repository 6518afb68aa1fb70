/*
 * Turns three raw settings payloads into enum values by reading only bit 0 of each payload's first
 * byte.
 */
package com.belnovel.mobile.ble

internal class AgamatrixSettings(
    dateFormat: ByteArray,
    timeFormat: ByteArray,
    unit: ByteArray
) {
    enum class Unit { MGDL, MMOL }
    enum class DateFormat { DDMM, MMDD }
    enum class TimeFormat { h24, h12 }

    val glucoseUnit: Unit
    val dateFormat: DateFormat
    val timeFormat: TimeFormat

    init {
        // Bit 0 set gives MGDL, so 0x03 gives MGDL and 0x02 gives MMOL; an empty array throws at
        // index 0.
        glucoseUnit = if (unit[0].toInt() and 1 != 0) {
            Unit.MGDL
        } else {
            Unit.MMOL
        }
        // The parameters shadow the properties, so "this." names the field and the bare name reads
        // the parameter.
        this.dateFormat = if (dateFormat[0].toInt() and 1 != 0) {
            DateFormat.MMDD
        } else {
            DateFormat.DDMM
        }
        this.timeFormat = if (timeFormat[0].toInt() and 1 != 0) {
            TimeFormat.h12
        } else {
            TimeFormat.h24
        }
    }
}
