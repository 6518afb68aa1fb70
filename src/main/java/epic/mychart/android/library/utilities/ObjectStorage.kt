/*
 * Persists values across app launches as strings in AppPreferences under caller-chosen keys. Reads
 * go through getString, and writes go through setString or remove. Kotlin-serializable objects are
 * stored as JSON, and Java-serializable objects as Base64 text of their object-stream bytes. Any
 * encoding or decoding failure is caught and becomes a null read or a skipped write.
 */
package epic.mychart.android.library.utilities

import com.brivitra.patientengagement.core.component.IPersistentStorageComponentAPI

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

// Responsible for persisting serializable data across app launches
class ObjectStorage: IPersistentStorageComponentAPI {
    override fun getString(key: String): String? = AppPreferences.getString(key, null)
    override fun setString(key: String, value: String?) = if (value == null) remove(key) else AppPreferences.putString(key, value)
    
    override fun remove(key: String) = AppPreferences.remove(key)

    override fun <T> getKotlinSerializable(
        key: String,
        deserializationStrategy: DeserializationStrategy<out T>
    ): T? {
        // A missing key and text that fails to decode as JSON both return null, so callers cannot
        // tell them apart.
        return getString(key)?.let {
            runCatching {
                Json.decodeFromString(deserializationStrategy, it)
            }.getOrNull()
        }
    }

    override fun <T> setKotlinSerializable(
        key: String,
        serializable: T?,
        serializationStrategy: SerializationStrategy<in T>
    ) {
        // Null clears the key instead of storing a JSON null.
        if (serializable == null) {
            remove(key)
            return
        }
        // If encoding throws, nothing is written and the previous value is kept.
        val serialized = runCatching {
            Json.encodeToString(serializationStrategy, serializable)
        }.getOrNull() ?: return
        setString(key, serialized)
    }

    @OptIn(ExperimentalEncodingApi::class)
    override fun <T : Serializable> getJavaSerializable(key: String, clazz: Class<T>): T? {
        return getString(key)?.let {
            runCatching {
                // Reverses setJavaSerializable, turning Base64 text into bytes and then into one
                // object. Bad Base64, a failed read or a value of another class (the cast throws)
                // all yield null.
                val base64String = Base64.Default.decode(it)
                ByteArrayInputStream(base64String).use { byteStream ->
                    val objectInputStream = ObjectInputStream(byteStream)
                    clazz.cast(objectInputStream.readObject())
                }
            }.getOrNull()
        }
    }

    @OptIn(ExperimentalEncodingApi::class)
    override fun <T : Serializable> setJavaSerializable(key: String, value: T?) {
        // A null value is not removed here. It is written as a serialized null reference, which
        // the getter reads back as null.
        val serialized = runCatching {
            ByteArrayOutputStream().use { byteStream ->
                ObjectOutputStream(byteStream).use { objectOutputStream ->
                    objectOutputStream.writeObject(value)
                }
                // Runs after the inner use has closed the object stream, which flushes its
                // buffered bytes. Reading earlier could capture an incomplete stream.
                Base64.Default.encode(byteStream.toByteArray())
            }
        }.getOrNull() ?: return
        setString(key, serialized)
    }
}
