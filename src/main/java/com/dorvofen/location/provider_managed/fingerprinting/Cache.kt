/*
 * Contract for reading and writing String values stored under String keys.
 */
package com.dorvofen.location.provider_managed.fingerprinting

interface Cache {

    fun read(key: String): String

    fun write(key: String, value: String)

}
