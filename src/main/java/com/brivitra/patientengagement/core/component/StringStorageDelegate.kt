/*
 * Delegates a nullable String property to persistent storage. The entry key is the given key, or
 * the property's name when that key is null.
 */
package com.brivitra.patientengagement.core.component

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class StringStorageDelegate internal constructor(
        private val storage: IPersistentStorageComponentAPI,
        private val key: String?
) : ReadWriteProperty<Any?, String?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>) = storage.getString(key ?: property.name)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) = storage.setString(key ?: property.name, value)
}
