package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteBufferReader
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit

/**
 * Unit representing a single measurement reading of a Bluetooth health device.
 *
 * @property code: the 2 byte binary value representing the unit
 * @property readingUnit: Flowsheet reading unit that most closely represents the health reading value
 */
@Suppress("EnumEntryName")
enum class HealthObservationUnit(val code: UShort, val readingUnit: FlowsheetReadingUnit) {
    //region Percentage
    MDC_DIM_PERCENT(0x0220u, FlowsheetReadingUnit.Percentage),
    //endregion

    //region Distance
    MDC_DIM_X_M(0x0500u, FlowsheetReadingUnit.Meter),
    /**
     * Codes are 16-bit unsigned values; a new entry must fit in a UShort and must not reuse an
     * existing code.
     */
    MDC_DIM_CENTI_M(0x0511u, FlowsheetReadingUnit.Centimeter),
    MDC_DIM_FOOT(0x0540u, FlowsheetReadingUnit.Foot),
    MDC_DIM_INCH(0x0560u, FlowsheetReadingUnit.Inch),
    //endregion

    //region Volume
    MDC_DIM_L(0x0640u, FlowsheetReadingUnit.Liter),
    MDC_DIM_MILLI_L(0x0652u, FlowsheetReadingUnit.Milliliter),
    //endregion

    //region Mass
    MDC_DIM_G(0x06C0u, FlowsheetReadingUnit.Gram),
    /**
     * Each unit maps to exactly one FlowsheetReadingUnit, and displayString returns that unit's
     * toString rather than the entry name.
     */
    MDC_DIM_KILO_G(0x06C3u, FlowsheetReadingUnit.Kilogram),
    MDC_DIM_MILLI_G(0x06D2u, FlowsheetReadingUnit.Milligram),
    MDC_DIM_LB(0x06E0u, FlowsheetReadingUnit.Pound),
    MDC_DIM_OZ(0x0700u, FlowsheetReadingUnit.Ounce),
    //endregion

    //region Concentration
    MDC_DIM_MILLI_G_PER_DL(0x0852u, FlowsheetReadingUnit.MilligramsPerDeciliter),
    //endregion

    //region Frequency
    MDC_DIM_BEAT_PER_MIN(0x0AA0u, FlowsheetReadingUnit.BeatsPerMinute),
    MDC_DIM_RESP_PER_MIN(0x0AE0u, FlowsheetReadingUnit.BreathsPerMinute),
    //endregion

    //region Flow
    MDC_DIM_L_PER_MIN(0x0C00u, FlowsheetReadingUnit.LitersPerMinute),
    //endregion

    //region Pressure
    MDC_DIM_MMHG(0x0F20u, FlowsheetReadingUnit.MillimetersOfMercury),
    //endregion

    //region Temperature and Concentration
    MDC_DIM_FAHR(0x1140u, FlowsheetReadingUnit.DegreesFahrenheit),
    /**
     * Entries are matched only by code, so placing this concentration unit among the temperature
     * units has no effect on lookup.
     */
    MDC_DIM_MILLI_MOLE_PER_L(0x1272u, FlowsheetReadingUnit.MillimolesPerLiter),
    MDC_DIM_DEGC(0x17A0u, FlowsheetReadingUnit.DegreesCelsius),
    //endregion

    //region Body Mass Index (Kg/m^2)
    MDC_DIM_KILO_G_PER_M_SQ(0x1E43u, FlowsheetReadingUnit.KilogramsPerSquareMeter);
    //endregion

    fun displayString() = readingUnit.toString()

    /**
     * Lookups scan every entry in declaration order, so each code must stay unique; a duplicate
     * code would make the later entry unreachable through findByCode.
     */
    companion object {

        /**
         * Returns the [HealthObservationUnit] corresponding to the [code]. Returns null if the [code] cannot be mapped to a Unit.
         */
        fun findByCode(code: UShort) = values().firstOrNull { value -> value.code == code }

        /**
         * Reads the health reading unit code from the [array]. Returns null if the code cannot be mapped to a Unit.
         */
        fun findByDevice(array: ByteBufferReader) = findByCode(array.readShort())
    }
}
