/*
 * Region wraps a region code string so it can be compared and hashed without regard to letter
 * case, and offers shared presets. Callers either pass a raw code or a RegionCodes value, whose
 * code property becomes the stored string. Equality and hashing both rest on that one string.
 */
package com.brivitra.patientengagement.core.locales

/**
 * Class providing local presets for regions.
 *
 * To use in code:
 *
 *      Region.Unspecified
 *      Region.Australia
 *      Region.Belgium
 *      Region.Brazil
 *      Region.Canada
 *      Region.China
 *      Region.Denmark
 *      Region.Finland
 *      Region.France
 *      Region.Germany
 *      Region.Ireland
 *      Region.Lebanon
 *      Region.Netherlands
 *      Region.Norway
 *      Region.SaudiArabia
 *      Region.Singapore
 *      Region.Sweden
 *      Region.Switzerland
 *      Region.UnitedArabEmirates
 *      Region.UnitedStates
 *      Region.UnitedKingdom
 *      Region.Russia
 */
data class Region(val code: String) {
    constructor(code: RegionCodes): this(code.code)

    /**
     * Returns false for null or any non-Region; otherwise the codes are compared ignoring case, so
     * Region("ab") equals Region("AB").
     */
    override fun equals(other: Any?): Boolean {
        return (other as? Region)?.let {
            code.equals(it.code, ignoreCase = true)
        } ?: false
    }

    /**
     * Kotlin's lowercase() uses the root locale, so the hash does not change with the device's
     * default locale.
     */
    override fun hashCode(): Int {
        // Case-insensitive to stay consistent with equals
        return code.lowercase().hashCode()
    }

    /**
     * Each preset is a single instance created when the companion is initialized; because equality
     * is by code, a freshly built Region(RegionCodes.X) equals the matching preset.
     */
    companion object {
        /**
         * Unspecified is the one preset built from a literal string rather than from RegionCodes.
         */
        @JvmStatic
        val Unspecified = Region("")

        @JvmStatic
        val Australia = Region(RegionCodes.AUSTRALIA)

        @JvmStatic
        val Belgium = Region(RegionCodes.BELGIUM)

        @JvmStatic
        val Brazil = Region(RegionCodes.BRAZIL)

        @JvmStatic
        val Canada = Region(RegionCodes.CANADA)

        @JvmStatic
        val China = Region(RegionCodes.CHINA)

        @JvmStatic
        val Denmark = Region(RegionCodes.DENMARK)

        @JvmStatic
        val Finland = Region(RegionCodes.FINLAND)

        @JvmStatic
        val France = Region(RegionCodes.FRANCE)

        @JvmStatic
        val Germany = Region(RegionCodes.GERMANY)

        @JvmStatic
        val Ireland = Region(RegionCodes.IRELAND)

        @JvmStatic
        val Lebanon = Region(RegionCodes.LEBANON)

        @JvmStatic
        val Netherlands = Region(RegionCodes.NETHERLANDS)

        @JvmStatic
        val Norway = Region(RegionCodes.NORWAY)

        @JvmStatic
        val SaudiArabia = Region(RegionCodes.SAUDIARABIA)

        @JvmStatic
        val Singapore = Region(RegionCodes.SINGAPORE)

        @JvmStatic
        val Sweden = Region(RegionCodes.SWEDEN)

        @JvmStatic
        val Switzerland = Region(RegionCodes.SWITZERLAND)

        @JvmStatic
        val UnitedArabEmirates = Region(RegionCodes.UNITEDARABEMIRATES)

        @JvmStatic
        val UnitedStates = Region(RegionCodes.UNITEDSTATES)

        @JvmStatic
        val UnitedKingdom = Region(RegionCodes.UNITEDKINGDOM)

        @JvmStatic
        val Russia = Region(RegionCodes.RUSSIA)

        @JvmStatic
        val Epic = Region(RegionCodes.EPIC)
    }
}
