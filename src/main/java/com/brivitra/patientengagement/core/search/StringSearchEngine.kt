package com.brivitra.patientengagement.core.search

import com.brivitra.patientengagement.core.utilities.StringUtils
import java.util.Locale
import java.util.SortedMap

/**
 * A class to find search results in a given string and assign them scores.
 *
 * @property filterFunction a lambda used to filter ISearchables.  Before iterating over each
 * [ISearchable.getSearchTerms], the [filterFunction] will be checked to determine if the search
 * object is valid by invoking the function with the [ISearchable] search object.  If the
 * function returns [true] we continue with that search object, if [false] we skip to the next one.
 */
class StringSearchEngine(
    /**
     * The [SearchConfiguration] object to search over.
     */
    var searchConfiguration: SearchConfiguration
) {

    var filterFunction: ((item: ISearchable) -> Boolean)? = null

    /**
     * Hold the search term for the current object
     */
    private var currentSearchTerm: String = ""

    /**
     * Hold the match flags for the current object's search terms.
     * Should be progressively appended onto as the search progresses.  Should be emptied when
     * the search is finished
     */
    private var currentTermMatchFlags: BooleanArray = booleanArrayOf()

    /**
     * Initializes the [StringSearchEngine] with a new, empty [SearchConfiguration].
     */
    constructor() : this(SearchConfiguration())

    /**
     * adds [ISearchable] object to the current search configuration
     *
     * @param searchableObject The object to be added
     */
    fun addSearchableObject(searchableObject: ISearchable) {
        this.searchConfiguration.addSearchableObject(searchableObject)
    }

    /**
     * Given two strings, find how similar they are to each other, returning a value between 0.0f
     * and 1.0, where 0.0f means not similar at all and 1.0f means exactly the same.
     *
     * Calculation completed using the Jaro-Winkler Distance algorithm which finds the similarity
     * between two strings by comparing common and uncommon characters along with the prefix of the
     * two strings to alter whether or not the score should be bumped to a higher value.
     *
     * @param term A string to be compared to the other argument (Order does not matter)
     * @param object A string to be compared to the other argument; it becomes the current search term
     * @return Returns an [InternalSearchResult] object used for internal algorithm calculation
     */
    private fun calculateDistance(term: String, `object`: String): InternalSearchResult {
        // Set the shorter string to be s1 below
        val query = if (term.length > `object`.length) `object` else term

        val search = if (term.length > `object`.length) term else `object`

        // The longer-or-equal string is chosen by length, but currentSearchTerm is always the
        // second argument. jaroWinklerDistance compares it only by length to decide which match
        // flags to keep.
        currentSearchTerm = `object`

        // Convert strings to upper case
        val s1 = query.uppercase(Locale.getDefault())
        val s2 = search.uppercase(Locale.getDefault())
        val internalSearchResult = jaroWinklerDistance(s1, s2)

        return internalSearchResult
    }

    /**
     * Calculation completed using the Jaro-Winkler Distance algorithm which finds the similarity
     * between two strings by comparing common and uncommon characters along with the prefix of the
     * two strings to alter whether or not the score should be bumped to a higher value.
     *
     * @param s1 The shorter of the two strings
     * @param matchFlags1 A BooleanArray indicating which s1 characters were matched
     * @param s2 The longer of the two strings
     * @param matchFlags2 A BooleanArray indicating which s2 characters were matched
     * @param matchCount The number of matched characters
     * @param matches The number of matched characters as a [Float]
     * @return Returns an [InternalSearchResult] object used for internal algorithm calculation
     */
    private fun calculateJaroWinklerDistance(
        s1: String,
        matchFlags1: BooleanArray,
        s2: String,
        matchFlags2: BooleanArray,
        matchCount: Int,
        matches: Float
    ): InternalSearchResult {

        // matched characters of s1 and s2, in order
        val mArr1 = CharArray(matchCount)
        val mArr2 = CharArray(matchCount)
        var P = 0
        var index1 = 0
        var index2 = 0

        for (i in 0 until s2.length) {
            if (matchFlags2[i]) {
                mArr2[index2] = s2[i]
                index2++
            }
            // s2 is at least as long as s1, so s1 needs a bounds check here and s2 does not.
            if (i < s1.length && matchFlags1[i]) {
                mArr1[index1] = s1[i]
                index1++
            }
            // P counts only the leading run of equal positions of the shorter string.
            // It is still called the prefix amount and is capped at 4 for the boost.
            if (i == P && i < s1.length && s1[i] == s2[i]) {
                P++
            }
        }

        val prefix = kotlin.math.min(P, 4)

        // let now calculate the number of transpositions
        var t = 0

        for (i in 0 until matchCount) {
            if (mArr1[i] != mArr2[i]) {
                t++
            }
        }

        // Every out-of-order matched pair is counted once from each side, so the mismatch count is
        // halved. For example, "AB" matched against "BA" gives 2 mismatches and t = 1.
        t /= 2

        // Jaro similarity of the two given strings
        var result = ((matches / s1.length) + (matches / s2.length) +
                ((matches - t) / matches)) / 3

        // calculate jaro distance
        val jaroDistance = result

        // boosting factor
        val l = 0.1f

        // Calculate jaro winkler
        if (jaroDistance >= 0.7f) {
            // The Winkler boost applies only at or above 0.7, using at most 4 prefix characters.
            // For example, a Jaro of 0.8 with prefix 4 gives 0.8 + 4 * 0.1 * 0.2 = 0.88.
            result += (prefix * l * (1 - jaroDistance))
        }

        // The [matchprefix] boolean is used to indicate <s1> and <s2> have the same first characters
        // Note: <s1> and <s2> are derived from <query> and <search> or vice versa
        val matchPrefix = (P != 0 && s1[0] == s2[0])

        // Create and return the search result object with relevant data
        var internalSearchResult = InternalSearchResult(
            resultConfidence = result,
            matchPrefix =  matchPrefix,
            prefixAmount = P
        )

        return internalSearchResult
    }

    /**
     * Creates an array of strings that have the same word length as a [query]
     *
     * @param query The string to compare with the [search] string
     * @param search The string to be broken down
     * @return A list of N-Gram strings
     */
    private fun createNGramStrings(query: String, search: String): ArrayList<String> {

        val nGrams = ArrayList<String>()

        // Break down query and search terms by space character
        val queryWords = query.split(" ")
        val searchWords = search.split(" ")

        val numWordsInQuery = queryWords.size
        val numWordsInSearch = searchWords.size

        // Runs numWordsInSearch - numWordsInQuery + 1 times, so a query with more words than the
        // term gives an empty range and no N-Grams are returned.
        for (wordIndex in 0 until (numWordsInSearch - numWordsInQuery) + 1) {

            var nGram = searchWords[wordIndex]

            // If there is only one word in the query
            // Loop through the search terms and add them to a list
            if (numWordsInQuery == 1) {
                // A one-word query compares against each word of the term on its own, with no
                // length trimming.
                nGrams.add(nGram.trim())
                continue
            }

            // If there are more than one word in the query
            // Loop through the search terms until: the length of words in query = length of words in search terms
            for (searchWordIndex in wordIndex..numWordsInSearch - numWordsInQuery) {

                for (i in 1 until numWordsInQuery) {
                    nGram += " ${searchWords[searchWordIndex + i]}"
                }

                // Cut n-grams that run more than three characters past the query length
                val diff = nGram.length - query.length - 3
                if (diff > 0) {
                    nGram = nGram.dropLast(diff)
                }

                nGrams.add(nGram.trim())
                // Each pass restarts from the word at wordIndex, so later passes of the inner loop
                // still begin with that same first word.
                nGram = searchWords[wordIndex]
            }
        }

        return nGrams
    }

    /**
     * Finds the characters the two strings have in common within the Jaro matching window,
     * keeps the match flags of the current search term and scores the strings with
     * [calculateJaroWinklerDistance].
     *
     * @param s1 The shorter of the two strings
     * @param s2 The longer of the two strings
     * @return Returns an [InternalSearchResult] object used for internal algorithm calculation
     */
    private fun jaroWinklerDistance(s1: String, s2: String): InternalSearchResult {
        var numCommonCharacters = 0
        var matches = 0.0f

        // The matching window is half the longer length minus one, capped at 3 and never negative.
        // For example, a 10-character s2 gives min(4, 3) = 3, and a 1-character s2 gives 0.
        val winDist =
            kotlin.math.min((s2.length / 2 - 1), 3).coerceAtLeast(0)

        val matchFlags1 = BooleanArray(s1.length) { false }
        val matchFlags2 = BooleanArray(s2.length) { false }

        // Count common characters
        for (i in s1.indices) {
            val lowLim = (i - winDist).coerceAtLeast(0) // max(0, i - winDist)
            val hiLim = (i + winDist + 1).coerceAtMost(s2.length) // min(s2.length, i + winDist + 1)
            // Each s2 character can match at most one s1 character. The first unmatched one in the
            // window wins, and the break stops further matches for this s1 character.
            for (j in lowLim until hiLim) {
                if (!matchFlags2[j] && s1[i] == s2[j]) {
                    matchFlags1[i] = true
                    matchFlags2[j] = true
                    numCommonCharacters++
                    matches += 1.0f
                    break
                }
            }
        }

        // If no common characters
        if (numCommonCharacters == 0) {
            // The flags are reset so a term with no common characters never carries the previous
            // term's flags into its SearchResult.
            currentTermMatchFlags = BooleanArray(currentSearchTerm.length) { false }
            return InternalSearchResult(
                resultConfidence = 0.0f,
                matchPrefix =  false,
                prefixAmount = 0)
        }

        // Keep the match flags of whichever string has the length of the current search term
        currentTermMatchFlags = if (s2.length == currentSearchTerm.length) matchFlags2 else matchFlags1

        return calculateJaroWinklerDistance(s1, matchFlags1, s2, matchFlags2, numCommonCharacters, matches)
    }

    /**
     * Given a query string, return a list of sorted search results for the [ISearchable] objects
     * in this engine's [SearchConfiguration]. The search terms for each searchable are scored
     * against the cleaned query, and the highest scoring term is only kept if its score passes a
     * threshold that depends on whether the prefixes match and whether the query is longer than
     * the term.
     *
     * The cleaned query string is scored against N-Gram strings built from each search term
     * that have the same number of words as the query string.
     */
    fun getSearchResults(searchString: String): ArrayList<SearchResult> {
        //exit early if no item passed by the search configuration
        if (this.searchConfiguration.searchableObjects.isEmpty()) return ArrayList<SearchResult>()

        // Clean the query string: trim it and replace internal whitespace sequences with a single space
        val query = Regex("\\s+").replace(searchString.trim(), " ")

        /*
         Define Map objects used for sorting search results, keyed by prefix amount and then by score.
             1.  existingMap: the best term has a prefix match and the query is not longer than it
             2.  existingSplitMap: the best term has a prefix match and the query is longer than it
             3.  newMap: the best term has no prefix match and the query is not longer than it
             4.  newSplitMap: the best term has no prefix match and the query is longer than it
         The results are appended to the output list in this order.
        */
        var existingMap = HashMap<Int, SortedMap<Float, ArrayList<SearchResult>>>().toSortedMap()
        var existingSplitMap = HashMap<Int, SortedMap<Float, ArrayList<SearchResult>>>().toSortedMap()
        var newMap = HashMap<Int, SortedMap<Float, ArrayList<SearchResult>>>().toSortedMap()
        var newSplitMap = HashMap<Int, SortedMap<Float, ArrayList<SearchResult>>>().toSortedMap()
        val outOfOrderedMap = ArrayList<SearchResult>()

        // Iterate through each searchable in the full searchable objects list
        searchConfiguration.searchableObjects.forEach searchableObj@{ searchable ->
            // Get the filterFunction from the engine
            val function = this.filterFunction
            // If we have a non-null function and the function returns false we skip over this item
            val shouldEvaluate = function?.invoke(searchable) ?: true
            // If we shouldn't evaluate this item then skip it (always pass if the function is null)
            if (!shouldEvaluate) return@searchableObj
            // Variables which will be used to hold the highest scores for this searchable object
            var highestScoreSearchResult: SearchResult? = null
            // The score the next candidate has to beat
            var currentMinimum = 0.0f
            // Variables which hold the prefix data of the highest scoring term compared to query
            var searchTextHasPrefix = false
            // Whether the query is longer than the highest scoring term
            var isGrtr = false
            var matchPrefixSize = 0
            val searchableList = searchable.getSearchTerms()

            // Iterate through the search terms and calculate their respective distance score with the query
            searchableList.forEach searchTermLoop@{ objectSearchTerm ->
                // Check and disregard any null or empty strings within the search terms list.
                if (StringUtils.isNullOrWhiteSpace(objectSearchTerm)) return@searchTermLoop

                // Score the full search term; this also sets the current search term and match flags
                calculateDistance(query, objectSearchTerm)

                // Form a list to hold search terms for which we will calculate scores.
                val searchTermsList: ArrayList<String> = createNGramStrings(query, objectSearchTerm)

                searchTermsList.forEach searchTermsLoop@{ searchTerm ->
                    // Split the query and the N-Gram into words so that a multi-word N-Gram
                    // can be scored word by word
                    val splitQueryWords = query.split(" ")
                    val splitSearchTerms = searchTerm.split(" ")

                    // Scores for each word of a multi-word N-Gram
                    val wordScores = ArrayList<Float>()
                    var overallScore = 0.0f
                    var termPrefix = false
                    var termPrefixSize = 0

                    if (splitSearchTerms.size == 1) {
                        // Note the prefix match size
                        val scoreObject = calculateDistance(query, searchTerm)
                        overallScore = scoreObject.resultConfidence
                        termPrefix = scoreObject.matchPrefix
                        termPrefixSize = scoreObject.prefixAmount
                    } else {
                        var allMatchFlags = booleanArrayOf()
                        for (i in splitSearchTerms.indices) {
                            //Calculate the distance score between the two words
                            val scoreTermObject = calculateDistance(splitQueryWords[i], splitSearchTerms[i])
                            val scoreTerms = scoreTermObject.resultConfidence
                            val scoreTermPrefix = scoreTermObject.matchPrefix
                            val scoreTermPrefixSize = scoreTermObject.prefixAmount
                            // Sum up all flags as needed.  We need to sum up the match flag arrays
                            // for every word that is searched
                            allMatchFlags += currentTermMatchFlags
                            // Add space character flag match if necessary
                            if (i != (splitSearchTerms.size - 1)) {
                                allMatchFlags += true
                            }
                            // Keep each word's score to average over the entire search term
                            wordScores.add(scoreTerms)

                            // The first word decides the prefix match and the prefix amount
                            if (i == 0) {
                                termPrefix = scoreTermPrefix
                                termPrefixSize = scoreTermPrefixSize
                            }
                        }
                        // Average the word scores of the split search term derived from N-Grams
                        overallScore = wordScores.sum() / wordScores.size

                        // Update match flags as needed.  Since we have looped over every word in this
                        // searchTerm, replace the last word's match flags with the total term flags
                        currentTermMatchFlags = allMatchFlags
                    }

                    // Keep the candidate if it beats the current best and passes the threshold
                    // for its prefix and length case
                    val query_shorter = query.length > searchTerm.length
                    // The threshold depends on two things: whether the first characters match and
                    // whether the query is longer than the term. A term the query overruns without
                    // a prefix match needs more than 0.901 to be kept.
                    if (overallScore > currentMinimum &&
                        ((overallScore > 0.7501f && !query_shorter && termPrefix) ||
                                (overallScore > 0.8501f && !query_shorter && !termPrefix) ||
                                (overallScore > 0.801f && query_shorter && termPrefix) ||
                                (overallScore > 0.901f && query_shorter && !termPrefix))) {
                        // Later candidates must beat this score, so with equal scores the first
                        // one found is kept.
                        currentMinimum = overallScore
                        highestScoreSearchResult = SearchResult(
                            searchable,
                            overallScore,
                            searchTerm,
                            currentTermMatchFlags
                        )
                        searchTextHasPrefix = termPrefix
                        isGrtr = query_shorter
                        matchPrefixSize = termPrefixSize
                    }
                }
            }
            // Step 2: we now have a highest score (which passed the threshold test). Add the result
            // to the relevant map
            highestScoreSearchResult?.let {
                // If the result has a prefix match
                if (searchTextHasPrefix) {
                    if (isGrtr) {
                        // The map is chosen by prefix match first and query length second. This
                        // matches the order in which the maps are appended to the output below.
                        this.addResultToMap(existingSplitMap, highestScoreSearchResult!!, matchPrefixSize)
                    } else {
                        this.addResultToMap(existingMap, highestScoreSearchResult!!, matchPrefixSize)
                    }
                // If the result has no prefix match
                } else {
                    if (isGrtr) {
                        this.addResultToMap(newSplitMap, highestScoreSearchResult!!, matchPrefixSize)
                    } else {
                        this.addResultToMap(newMap, highestScoreSearchResult!!, matchPrefixSize)
                    }
                }
            }
        }

        // Step 3 loop through the existing results in descending order and append them to the final list
        existingMap.keys.reversed().forEach { score ->
            existingMap[score]?.keys?.reversed()?.forEach set@{ searchScore ->
                outOfOrderedMap.addAll(existingMap[score]!![searchScore]!!)
            }
        }
        // Step 4 loop through the existing split results in descending order and append them to the final list
        existingSplitMap.keys.reversed().forEach { score ->
            existingSplitMap[score]?.keys?.reversed()?.forEach set@{ searchScore ->
                outOfOrderedMap.addAll(existingSplitMap[score]!![searchScore]!!)
            }
        }
        // Step 5 loop through the new results in descending order and append them to the final list
        newMap.keys.reversed().forEach { score ->
            newMap[score]?.keys?.reversed()?.forEach set@{ searchScore ->
                outOfOrderedMap.addAll(newMap[score]!![searchScore]!!)
            }
        }
        // Step 6 loop through the new split results in descending order and append them to the final list
        newSplitMap.keys.reversed().forEach { score ->
            newSplitMap[score]?.keys?.reversed()?.forEach set@{ searchScore ->
                outOfOrderedMap.addAll(newSplitMap[score]!![searchScore]!!)
            }
        }

        // Clean the currentTermMatchFlags
        currentTermMatchFlags = booleanArrayOf()
        currentSearchTerm = ""

        // Step 7 return the output
        return outOfOrderedMap
    }

    /**
     * Sorts the passed [score] object into the passed [map] so we can search it later.
     * The map is made of two objects, the top level is the prefix amount of the result
     * and the inner map is [Float] score which maps to a list of [SearchResult].
     * The map looks something like
     * [1 -> [0.5 -> [result]] -> [0.6 -> [result]] -> [0.8 -> [result]]] -> [2 -> [etc]]
     *
     * @param map The map that holds our search results
     * @param score The result to be added
     * @param prefix The prefix amount of the result
     */
    private fun addResultToMap(map: MutableMap<Int, SortedMap<Float, ArrayList<SearchResult>>>, score: SearchResult, prefix: Int) {
        // The outer map is keyed by prefix amount and the inner map by exact Float score. Only
        // bit-equal scores share a list.
        if (map.containsKey(prefix)) {
            if (map[prefix]?.containsKey(score.resultConfidence) == true) {
                map[prefix]?.get(score.resultConfidence)?.add(score)
            } else {
                map[prefix]!![score.resultConfidence] = arrayListOf(score)
            }
        } else {
            val tempMap: SortedMap<Float, ArrayList<SearchResult>> =
                mutableMapOf(score.resultConfidence to arrayListOf(score)).toSortedMap()
            map[prefix] = tempMap
        }
    }
}
