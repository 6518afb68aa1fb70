/*
 * Maps unit strings from health readings to a fixed set of units. Each unit has a canonical
 * unitString, which toString returns, and optional synonyms. parse checks the entries in
 * declaration order and returns the first one that matches.
 */
package epic.mychart.android.library.externalaccounts.shared.enums

import epic.mychart.android.library.utilities.TextUtil

/**
 * Synonyms are matched exactly against the converted input in parse, so they are written in lower
 * case.
 */
enum class FlowsheetReadingUnit(private val unitString: String, val synonyms: Array<String> = arrayOf()) {
    // Length
    Inch("in",arrayOf("inch", "inches")),
    Foot("ft",arrayOf("foot", "feet")),
    Mile("mi",arrayOf("mile", "miles")),
    Meter("m",arrayOf("meter", "meters")),
    Centimeter("cm",arrayOf("centimeter", "centimeters")),
    Kilometer("km",arrayOf("kilometer", "kilometers")),

    // Mass
    Ounce("oz",arrayOf("ounce", "ounces")),
    Pound("lb",arrayOf("pound", "pounds")),
    Microgram("mcg",arrayOf("μg", "microgram", "micrograms")),
    Milligram("mg",arrayOf("milligram", "milligrams")),
    Gram("g",arrayOf("gram", "grams")),
    Kilogram("kg",arrayOf("kilogram", "kilograms")),

    // Temperature
    DegreesFahrenheit("degF",arrayOf("°f", "fahrenheit")),
    DegreesCelsius("degC",arrayOf("°c", "celsius")),

    // Concentration
    MillimolesPerLiter("mmol/L",arrayOf("mmol", "mmoll")),
    MilligramsPerDeciliter("mg/dL",arrayOf("mgdl")),

    // Energy/Work
    Calories("cal",arrayOf("calorie", "calories")),
    Joules("J",arrayOf("joule", "joules")),
    Kilocalories("kcal",arrayOf("kilocalorie", "kilocalories")),
    Kilojoules("kJ",arrayOf("kilojoule", "kilojoules")),

    // Volume
    FluidOunce("fl_oz_us",arrayOf("fl oz", "fluid ounce", "fluid ounces")),
    Milliliter("mL",arrayOf("milliliter", "milliliters")),
    Liter("L",arrayOf("liter", "liters")),
    /**
     * Count has no synonyms, so only "count", in any letter case, parses to it.
     */
    Count("count", arrayOf()),

    // Percentage
    Percentage("%",arrayOf("percent", "percentage")),

    CountPerMinute("1/min",arrayOf("count/min")),
    BeatsPerMinute("beats/min",arrayOf("bpm")),
    BreathsPerMinute("breaths/min", arrayOf()),
    LitersPerMinute("L/min", arrayOf("liters/min")),
    MillilitersPerKilogramPerMinute("mL/kg/min",arrayOf("ml/min/kg", "ml/(kg*min)", "ml/(min*kg)")),

    MillimetersOfMercury("mmHg", arrayOf()),

    Minute("min",arrayOf("minute", "minutes")),
    Second("s",arrayOf("sec", "second", "seconds")),
    Millisecond("ms",arrayOf("millisecond", "milliseconds")),

    KilogramsPerSquareMeter("kg/m^2", arrayOf("kg/m2", "kg/(m*m)"));

    override fun toString(): String = this.unitString

    companion object {
        /**
         * Method that attempts to parse a unit string into a FlowsheetReadingUnit enum.
         * If none match, null is returned.
         */
        fun parse(unitString: String?): FlowsheetReadingUnit? {
            // Null, empty and blank input return null without scanning the entries.
            if (unitString != null && unitString.isNotBlank()) {
                val sLower = TextUtil.toLowerCaseUs(unitString)

                for (value in FlowsheetReadingUnit.entries) {
                    // The canonical string is compared to the raw input ignoring case, while
                    // synonyms must equal the string from TextUtil.toLowerCaseUs exactly. For
                    // example, "MMHG" finds MillimetersOfMercury through "mmHg".
                    if (value.unitString.equals(unitString, ignoreCase = true) ||
                        value.synonyms.contains(sLower)
                    ) {
                        return value
                    }
                }
            }

            // Null also means that no entry matched, and callers cannot tell this apart from blank
            // input.
            return null
        }
    }
}
