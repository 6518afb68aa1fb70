/*
 * Parses a JSON array of PackageItem objects into faqList, recording a parse failure's message
 * instead of throwing it.
 */
package edu.alrizo.alrizo.ui.model.response

import android.util.JsonReader

import edu.alrizo.library.model.response.MobileResponse
import edu.alrizo.library.utility.SafeJsonParsing
import edu.alrizo.alrizo.model.daily.PackageItem

class FrequentlyAskedQuestionsResponse : MobileResponse<FrequentlyAskedQuestionsResponse>() {
    var faqList: List<PackageItem>? = null
        private set

    /**
     * Fills and returns a new instance rather than this one. If parsing fails, faqList stays null
     * and unavailableReason holds the exception message.
     */
    override fun parseJson(jsonReader: JsonReader): FrequentlyAskedQuestionsResponse {
        val response = FrequentlyAskedQuestionsResponse()
        try {
            response.faqList = SafeJsonParsing.parseJsonObjectArray(PackageItem::class.java, jsonReader)
        } catch (e: Exception) {
            response.unavailableReason = e.message
            e.printStackTrace()
        }

        return response
    }
}
