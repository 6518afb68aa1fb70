/*
 * Decodes the full text of an OkHttp response body with a kotlinx.serialization string format,
 * Json.Default unless another is passed, using either an explicit deserializer or a reified type.
 * The decode variants let read and parse errors propagate; each OrNull variant wraps the matching
 * decode and returns null on any thrown failure.
 */
@file:JvmName("ResponseBody_KotlinSerializationKt")

package com.brivitra.patientengagement.core.okhttp

import java.io.IOException
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.StringFormat
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody

@Throws(IOException::class)
public fun <T : Any> ResponseBody.decode(
   serializationFormat: StringFormat = Json.Default,
   deserializer: DeserializationStrategy<T>
): T = serializationFormat.decodeFromString(deserializer,this.string())

public fun <T : Any> ResponseBody.decodeOrNull(
   serializationFormat: StringFormat = Json.Default,
   deserializer: DeserializationStrategy<T>
): T? = runCatching {
   decode(serializationFormat,deserializer)
}.getOrNull()

@Throws(IOException::class)
public inline fun <reified T : Any> ResponseBody.decode(
   serializationFormat: StringFormat = Json.Default,
): T {
   // string() reads the whole body into memory and consumes it, so calling a second decode on the
   // same body fails.
   return serializationFormat.decodeFromString<T>(string())
}

public inline fun <reified T : Any> ResponseBody.decodeOrNull(
   serializationFormat: StringFormat = Json.Default,
): T? = runCatching {
   decode<T>(serializationFormat)
}.getOrNull()
