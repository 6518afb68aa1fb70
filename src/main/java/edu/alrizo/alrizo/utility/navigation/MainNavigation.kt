/*
 * Stores navigation per key; keys and values are typed Any, so implementations filter by type.
 */
package edu.alrizo.alrizo.utility.navigation

interface MainNavigation {

    fun clear()

    fun containsNavigation(key: Any): Boolean

    fun getFeatureList(key: Any? = null, feature: Any): List<Any>?

    fun getNavigation(key: Any): Any?

    fun setNavigation(key: Any, navigation: Any)
}
