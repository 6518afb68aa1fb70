/*
 * Lets Room store a map of string keys to arbitrary values as JSON text and read it back. Both
 * directions share one Moshi instance with the Kotlin reflection adapter and one Map<String, Any>
 * type.
 */
package com.dorvofen.analytics.core.events.dto.roomtypeconverter

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.ParameterizedType

internal class AnalyticEventDtoExtraTypeConverter {
    @JvmField
    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    @JvmField
    val mapType: ParameterizedType =
        Types.newParameterizedType(MutableMap::class.java, String::class.java, Any::class.java)

    @TypeConverter
    fun mapToString(value: Map<String, Any>?): String? {
        return moshi.adapter<Map<String, Any>?>(mapType).toJson(value)
    }

    @TypeConverter
    fun stringToMap(value: String): Map<String, Any>? {
        // Moshi reads untyped JSON numbers as Double, so a stored Int 5 comes back as 5.0.
        return moshi.adapter<Map<String, Any>?>(mapType).fromJson(value)
    }
}
