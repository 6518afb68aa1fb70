/*
 * Represents a package of items that can be read from a streaming JSON reader, written back to an
 * org.json object, and passed between Android components as a Parcelable. getObject fills id from
 * the "Id" key and packageItems from the "Items" array, handing each element to PackageItem's own
 * getObject. toJSONObject writes the same two keys back. The date is derived lazily from id and is
 * not parceled, so the receiving side recomputes it.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken

import edu.alrizo.library.utility.DateTime

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing

import org.json.JSONArray
import org.json.JSONObject

@Parcelize
data class Package(
    var id: String = "",
    var packageItems: List<PackageItem> = emptyList()
) : JsonObject<Package>(), Parcelable {

    // The id holds the package date as yyyyMMdd
    @IgnoredOnParcel
    val date: Date by lazy { parseDate(this) }

    companion object {
        /**
         * This is called once by the lazy date. The date therefore reflects whatever id held at
         * first access, and later changes to id do not update it.
         */
        private fun parseDate(obj: Package): Date = DateTime.convertStringToDate(obj.id, SimpleDateFormat("yyyyMMdd", Locale.ENGLISH))
    }

    /**
     * Returns a new Package and leaves this one unchanged. A JSON null is consumed and yields a
     * Package with an empty id and no items.
     */
    override fun getObject(jsonReader: JsonReader): Package {
        val obj = Package()

        when (jsonReader.peek()) {
            JsonToken.NULL -> jsonReader.nextNull()
            else -> {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    // A null in name position gives an empty name, which matches no key and falls
                    // through to skipValue.
                    val name = when (jsonReader.peek()) {
                        JsonToken.NULL -> {
                            ""
                        }
                        else -> {
                            jsonReader.nextName()
                        }
                    }

                    when {
                        "Id" == name -> obj.id = SafeJsonParsing.getString(jsonReader)
                        "Items" == name -> {
                            // A null "Items" value is consumed and becomes an empty list.
                            obj.packageItems = when (jsonReader.peek()) {
                                JsonToken.NULL -> {
                                    jsonReader.nextNull()
                                    emptyList()
                                }
                                else -> {
                                    mutableListOf<PackageItem>()
                                            .also {
                                                jsonReader.beginArray()
                                                // An array whose first element is null is skipped
                                                // to its end. This yields an empty list without
                                                // parsing any elements.
                                                when (jsonReader.peek()) {
                                                    JsonToken.NULL -> {
                                                        while (jsonReader.hasNext()) jsonReader.skipValue()
                                                        jsonReader.endArray()
                                                    }
                                                    else -> {
                                                        while (jsonReader.hasNext()) {
                                                            // Each element is parsed through a fresh PackageItem
                                                            // created by reflection, which needs a public
                                                            // no-argument constructor.
                                                            it.add(PackageItem::class.java.newInstance().getObject(jsonReader))
                                                        }
                                                        jsonReader.endArray()
                                                    }
                                                }
                                            }
                                }
                            }
                        }
                        else -> jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            }
        }
        return obj
    }

    override fun toJSONObject(): JSONObject {
        val result = JSONObject()
        // Any failure is printed and swallowed, so the caller may get a partly filled object, for
        // example with "Id" but no "Items".
        try {
            result.put("Id", id)
            result.put(
                "Items",
                JSONArray().also {
                    for (packageItem in packageItems) {
                        it.put(packageItem.toJSONObject())
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

}
