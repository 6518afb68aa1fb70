/*
 * Delegates a property holding a java.io.Serializable value to persistent storage. The entry key
 * is the given key, or the property's name when that key is null. Reads pass clazz so that storage
 * can return the typed value.
 */
package com.brivitra.patientengagement.core.component

import java.io.Serializable

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class JavaSerializableStorageDelegate<T: Serializable> internal constructor(
        private val storage: IPersistentStorageComponentAPI,
        private val key: String?,
        private val clazz: Class<T>
) : ReadWriteProperty<Any?, T?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = storage.getJavaSerializable(key ?: property.name, clazz)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) = storage.setJavaSerializable(key ?: property.name, value)
}
