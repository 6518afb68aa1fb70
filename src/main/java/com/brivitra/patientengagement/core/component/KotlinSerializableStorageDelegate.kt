/*
 * Delegates a property to persistent storage, encoding and decoding the value with the same
 * KSerializer on both get and set. The entry key is the given key, or the property's name when
 * that key is null, so reads and writes of one property always use the same entry.
 */
package com.brivitra.patientengagement.core.component

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import kotlinx.serialization.KSerializer

class KotlinSerializableStorageDelegate<T> internal constructor(
        private val storage: IPersistentStorageComponentAPI,
        private val key: String?,
        private val serializer: KSerializer<T>
) : ReadWriteProperty<Any?, T?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = storage.getKotlinSerializable(key ?: property.name, serializer)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) = storage.setKotlinSerializable(key ?: property.name, value, serializer)
}
