/*
 * Contract for a keyed store of message navigation data that callers can query, write to and
 * empty.
 */
package edu.alrizo.alrizo.utility.navigation.messages

interface MessageNavigation {
    fun containsNavigation(key: Any): Boolean
    fun getFeature(key: Any? = null): Any?
    fun getNavigation(key: Any): Any?
    fun setNavigation(key: Any, navigation: Any)
    fun clear()
}
