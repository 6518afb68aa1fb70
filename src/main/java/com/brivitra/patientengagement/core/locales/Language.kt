/*
 * Represents a language as a code string plus a text direction, with equality and hashing that
 * ignore the case of the code. The secondary constructors take either a raw string or a
 * LanguageCodes entry, and derive the direction through getTextAlignment when none is given. The
 * companion object holds predefined instances, all built from LanguageCodes entries.
 */
package com.brivitra.patientengagement.core.locales

data class Language(val code: String, val textAlignment: TextAlignment) {
    /**
     * Direction comes from an exact, case-sensitive comparison, so a code that differs from the
     * Arabic code only in case gets LEFTTORIGHT, even though equals treats it as the same
     * language.
     */
    constructor(code: String) : this(code, getTextAlignment(code))

    constructor(code: LanguageCodes, textAlignment: TextAlignment) : this(code.code, textAlignment)

    constructor(code: LanguageCodes) : this(code.code, getTextAlignment(code.code))

    /**
     * Only code is compared, so two instances with the same code but different textAlignment are
     * equal, overriding the data-class equality that would also compare alignment.
     */
    override fun equals(other: Any?): Boolean {
        val otherLanguage = other as? Language ?: return false
        return this.code.equals(otherLanguage.code, ignoreCase = true)
    }

    override fun hashCode(): Int {
        // Matches the case-insensitive comparison in equals
        return code.lowercase().hashCode()
    }

    companion object {
        /**
         * Passes RIGHTTOLEFT explicitly, which matches what getTextAlignment would derive for this
         * code.
         */
        @JvmStatic val Arabic: Language = Language(LanguageCodes.ARABIC, TextAlignment.RIGHTTOLEFT)
        @JvmStatic val Chinese: Language = Language(LanguageCodes.CHINESE)
        @JvmStatic val Danish: Language = Language(LanguageCodes.DANISH)
        @JvmStatic val Dutch: Language = Language(LanguageCodes.DUTCH)
        @JvmStatic val English: Language = Language(LanguageCodes.ENGLISH)
        @JvmStatic val Finnish: Language = Language(LanguageCodes.FINNISH)
        @JvmStatic val French: Language = Language(LanguageCodes.FRENCH)
        @JvmStatic val German: Language = Language(LanguageCodes.GERMAN)
        @JvmStatic val Norwegian: Language = Language(LanguageCodes.NORWEGIAN)
        @JvmStatic val Spanish: Language = Language(LanguageCodes.SPANISH)
        @JvmStatic val Swedish: Language = Language(LanguageCodes.SWEDISH)
        @JvmStatic val Portuguese: Language = Language(LanguageCodes.PORTUGUESE)
        @JvmStatic val Russian: Language = Language(LanguageCodes.RUSSIAN)
        @JvmStatic val Mongolian: Language = Language(LanguageCodes.MONGOLIAN)
        @JvmStatic val Gibberish: Language = Language(LanguageCodes.GIBBERISH)

        @JvmStatic
        fun getTextAlignment(code: String): TextAlignment {
            return if (code == LanguageCodes.ARABIC.code) TextAlignment.RIGHTTOLEFT else TextAlignment.LEFTTORIGHT
        }
    }
}
