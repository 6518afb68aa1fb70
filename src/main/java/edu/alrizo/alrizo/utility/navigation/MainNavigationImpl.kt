/*
 * Caches navigation trees per patient in an LruCache keyed by FeatureNavigationKey. Each entry
 * also holds a flattened path-to-sub-items map, built once when stored, so feature lookups never
 * walk the tree. setNavigation is the only writer. The readers are getNavigation,
 * containsNavigation and getFeatureList. They return null or false for keys of other types and for
 * missing or evicted entries. clear removes every entry.
 */
package edu.alrizo.alrizo.utility.navigation

import android.app.Application
import android.util.LruCache

import edu.alrizo.library.utility.Log
import edu.alrizo.alrizo.data.model.graphql.FeatureItem
import edu.alrizo.alrizo.data.model.graphql.FeatureNavigation

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MainNavigationImpl @Inject constructor(application: Application): MainNavigation {

    /**
     * LruCache counts entries here, since sizeOf is not overridden; storing an eleventh distinct
     * key evicts the least recently used one.
     */
    private val featureCache: LruCache<FeatureNavigationKey, FeatureNavigationData> = LruCache(ON_DECK_CACHE_SIZE)

    /**
     * A String is used as the path directly, while a FeaturePathId is mapped to its path; for
     * example, MEDICATIONS looks up "medications". Any other type yields null.
     */
    private fun findFeatures(key: FeatureNavigationKey, feature: Any): List<FeatureItem>? {
        if (feature is String) {
            return featureCache.get(key)?.featureMap?.get(feature)
        } else if (feature is FeaturePathId) {
            return featureCache.get(key)?.featureMap?.get(feature.path)
        }

        return null
    }

    // Maps every feature path in both navigation trees to its sub-navigation items.
    private fun buildFeatureMap(featureNavigation: FeatureNavigation): Map<String, List<FeatureItem>> {
        val map: MutableMap<String, List<FeatureItem>> = mutableMapOf()

        // Items without a path are left out of the map, but their children are still visited. A
        // null sub-navigation is stored as an empty list.
        fun indexFeatures(features: List<FeatureItem>?) {
            features?.forEach { item ->
                item.path?.let { path ->
                    map[path] = item.subNavigation.orEmpty()
                }

                indexFeatures(item.subNavigation)
            }
        }

        indexFeatures(featureNavigation.bottomNavigation)
        // Top navigation is indexed second, so for a path found in both trees its entry overwrites
        // the bottom one.
        indexFeatures(featureNavigation.topNavigation)

        return map
    }

    override fun clear() {
        featureCache.evictAll()
    }

    override fun containsNavigation(key: Any): Boolean {
        // LruCache.get marks the entry as recently used, so this check also affects eviction
        // order.
        return key is FeatureNavigationKey &&
               featureCache.get(key) != null
    }

    /**
     * A null key, a foreign key type, a missing entry and an unknown feature all return null, so
     * callers cannot tell them apart.
     */
    override fun getFeatureList(key: Any?, feature: Any): List<Any>? {
        if (key == null) {
            return null
        } else if (key is FeatureNavigationKey) {
            return findFeatures(key, feature)
        }

        return null
    }

    override fun getNavigation(key: Any): Any? {
        if (key is FeatureNavigationKey) {
            return featureCache.get(key)?.featureNavigation
        }

        return null
    }

    /**
     * Keys of other types are ignored silently. A value that is not FeatureNavigation is only
     * logged, and any existing entry stays. Putting an existing key replaces its data.
     */
    override fun setNavigation(key: Any, navigation: Any) {
        if (key !is FeatureNavigationKey) {
            return
        } else if (navigation is FeatureNavigation) {
            val featureMap = buildFeatureMap(navigation)
            val data = FeatureNavigationData(navigation, featureMap)
            featureCache.put(key, data)
        } else {
            Log.d("MainNavigationImpl", "Navigation is not of type FeatureNavigation")
        }
    }

    companion object {
        const val ON_DECK_CACHE_SIZE: Int = 10
    }
}
