/*
 * Turns a JSON array of PackageItem objects into the FAQ list of a new response.
 */
package edu.alrizo.alrizo.model.response

import android.util.JsonReader

import edu.alrizo.library.model.response.MobileResponse
import edu.alrizo.library.utility.SafeJsonParsing
import edu.alrizo.alrizo.model.daily.PackageItem

class FrequentlyAskedQuestionsResponse : MobileResponse<FrequentlyAskedQuestionsResponse>() {

    var faqList: List<PackageItem>? = null
        private set


    override fun parseJson(jsonReader: JsonReader): FrequentlyAskedQuestionsResponse {
        // Results go into a fresh instance, so the object parseJson is called on is left
        // untouched.
        val response = FrequentlyAskedQuestionsResponse()
        try {
            // Parse JSON
            response.faqList = SafeJsonParsing.parseJsonObjectArray<PackageItem>(PackageItem::class.java,
                    jsonReader)
        } catch (e: Exception) {
            // Any parsing exception is caught here, so faqList stays null and the exception
            // message becomes unavailableReason.
            response.unavailableReason = e.message
            e.printStackTrace()
        }

        return response
    }
}
