/*
 * Pairs a string id with format arguments and compares instances by array contents rather than
 * array identity.
 */
package edu.alrizo.alrizo.ui.model

class VarArgResourceString(
    val stringId: Int,
    vararg val strings: Any
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so subclasses are never equal.
        if (other?.javaClass != javaClass) return false

        other as VarArgResourceString

        if (stringId != other.stringId) return false
        if (!strings.contentEquals(other.strings)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = stringId
        result = 31 * result + strings.contentHashCode()
        return result
    }
}
