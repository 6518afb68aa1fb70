package com.brivitra.patientengagement.core.locales

/**
 * Class providing local presets for scripts.
 *
 * To use in code:
 *
 *      Script.Unspecified
 *      Script.Latin
 *      Script.SimplifiedChinese
 *      Script.Arabic
 */
data class Script(val code: String) {
    constructor(code: ScriptCodes): this(code.code)

    /**
     * Matches only another Script, ignoring case of the code; anything else, including null, is
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? Script)?.let {
            code.equals(it.code, ignoreCase = true)
        } ?: false
    }

    /**
     * Lowercasing keeps the hash consistent with equals, e.g. "Latn" and "latn" hash alike.
     */
    override fun hashCode(): Int {
        // Case-insensitive to stay consistent with equals
        return code.lowercase().hashCode()
    }

    companion object {
        /**
         * An empty code marks no script chosen.
         */
        @JvmStatic
        val Unspecified = Script("")

        @JvmStatic
        val Latin = Script(ScriptCodes.LATIN)

        @JvmStatic
        val SimplifiedChinese = Script(ScriptCodes.SIMPLIFIEDCHINESE)

        @JvmStatic
        val Arabic = Script(ScriptCodes.ARABIC)
    }
}
