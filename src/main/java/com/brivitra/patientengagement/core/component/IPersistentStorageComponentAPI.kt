/*
 * Builds property delegates that read and write one entry of an IPersistentStorageComponentAPI,
 * using the shared persistentStorage unless another storage is passed. It also adds reified
 * extensions for typed get and set calls. Each reified inline form resolves a Class or a
 * KSerializer from T and then calls the explicit overload. A null key makes the delegate use the
 * delegated property's name as the entry key.
 */
package com.brivitra.patientengagement.core.component

import com.brivitra.patientengagement.core.component.util.persistentStorage

import java.io.Serializable

import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

inline fun <reified T: Serializable> javaSerializableStorage(key: String? = null, storage: IPersistentStorageComponentAPI = persistentStorage) = javaSerializableStorage(key, T::class.java, storage)

fun <T: Serializable> javaSerializableStorage(key: String? = null, clazz: Class<T>, storage: IPersistentStorageComponentAPI = persistentStorage) = JavaSerializableStorageDelegate(storage, key, clazz)

fun stringStorage(key: String? = null, storage: IPersistentStorageComponentAPI = persistentStorage) = StringStorageDelegate(storage, key)

inline fun <reified T> kotlinSerializableStorage(key: String? = null, storage: IPersistentStorageComponentAPI = persistentStorage) = kotlinSerializableStorage(key, serializer<T>(), storage)

fun <T> kotlinSerializableStorage(key: String? = null, serializer: KSerializer<T>, storage: IPersistentStorageComponentAPI = persistentStorage) = KotlinSerializableStorageDelegate(storage, key, serializer)

inline fun <reified T: Serializable>IPersistentStorageComponentAPI.getJavaSerializable(key: String): T? = getJavaSerializable(key, T::class.java)

/**
 * The read requests the serializer for the nullable type T?, while the write on the next line uses
 * the serializer for T.
 */
inline fun <reified T>IPersistentStorageComponentAPI.getKotlinSerializable(key: String): T? = getKotlinSerializable(key, serializer<T?>())

inline fun <reified T>IPersistentStorageComponentAPI.setKotlinSerializable(key: String, o: T) = setKotlinSerializable(key, o, serializer<T>())
