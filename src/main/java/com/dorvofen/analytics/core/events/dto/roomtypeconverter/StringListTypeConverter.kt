/*
 * Lets Room keep a list of strings as one JSON array text and rebuild it on read. Both directions
 * use a single Moshi adapter built from a List<String> type.
 */
package com.dorvofen.analytics.core.events.dto.roomtypeconverter

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.ParameterizedType

class StringListTypeConverter {
    @JvmField
    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    @JvmField
    val arrayType: ParameterizedType =
        Types.newParameterizedType(MutableList::class.java, String::class.java)

    @TypeConverter
    fun arrayToString(value: List<String>): String =
        moshi.adapter<List<String>>(arrayType).toJson(value)

    /**
     * The JSON text "null" makes fromJson return null, which becomes an empty list here.
     */
    @TypeConverter
    fun stringToArray(value: String): List<String> =
        moshi.adapter<List<String>>(arrayType).fromJson(value) ?: emptyList()
}
