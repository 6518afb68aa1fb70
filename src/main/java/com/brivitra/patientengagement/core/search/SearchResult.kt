package com.brivitra.patientengagement.core.search

/**
 * Represents a search result from a search query.
 *
 * @property [resultConfidence] A [Float] representing how good of a match the result is.
 * @property [termMatched] A [String] of what string that was matched.
 * @property [resultObject] [ISearchable] that was matched on.
 * @property [termMatchedFlags] [BooleanArray] of if each term in the query was matched or not.
 */
data class SearchResult(val resultObject: ISearchable, val resultConfidence: Float, val termMatched: String, val termMatchedFlags: BooleanArray) {

    /**
     * Compares all properties, with termMatchedFlags compared by content.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SearchResult

        if (resultObject != other.resultObject) return false
        if (resultConfidence.compareTo(other.resultConfidence) != 0) return false
        if (termMatched != other.termMatched) return false
        if (!termMatchedFlags.contentEquals(other.termMatchedFlags)) return false

        return true
    }

    /**
     * Hashes all properties, using the flag contents, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        var result = resultObject.hashCode()
        result = 31 * result + resultConfidence.hashCode()
        result = 31 * result + termMatched.hashCode()
        result = 31 * result + termMatchedFlags.contentHashCode()
        return result
    }

    /**
     * Prints the flag values rather than the array reference.
     */
    override fun toString(): String {
        return "SearchResult(resultObject=$resultObject, resultConfidence=$resultConfidence, termMatched=$termMatched, termMatchedFlags=${termMatchedFlags.contentToString()})"
    }
}
