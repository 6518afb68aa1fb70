/*
 * Keeps message-screen results in memory, keyed by a patient/proxy navigation key, behind a
 * loosely typed contract. Every read and the existence check go through one cache lookup. Writes
 * accept only the expected key and result types.
 */
package edu.alrizo.alrizo.utility.navigation.messages

import android.app.Application
import android.util.LruCache

import edu.alrizo.library.utility.Log
import edu.alrizo.alrizo.data.model.graphql.MessagesScreenResult
import edu.alrizo.alrizo.utility.navigation.FeatureNavigationKey

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MessageNavigationImpl @Inject constructor(application: Application) :
    MessageNavigation {
    /**
     * Holds at most 10 entries, so putting an eleventh evicts the least recently used one.
     */
    private val resultCache = LruCache<FeatureNavigationKey, MessagesScreenResult>(10)

    override fun containsNavigation(key: Any): Boolean {
        // A key of any other type counts as absent rather than throwing.
        return if (key is FeatureNavigationKey) {
            getNavigation(key) != null
        } else {
            false
        }
    }

    override fun getFeature(key: Any?): Any? {
        return if (key is FeatureNavigationKey) {
            getNavigation(key)
        } else {
            return null
        }
    }

    override fun getNavigation(key: Any): Any? {
        return if (key is FeatureNavigationKey) {
            resultCache.get(key)
        } else {
            return null
        }
    }

    override fun setNavigation(key: Any, navigation: Any) {
        if(key !is FeatureNavigationKey) return
        // A value of the wrong type is only logged, so whatever entry the cache already holds for
        // this key stays in place.
        if (navigation is MessagesScreenResult) {
            resultCache.put(key, navigation)
        } else {
            Log.d("MainNavigationImpl", "Messages Navigation is not of type MessagesScreenResult")
        }
    }

    override fun clear() {
        resultCache.evictAll()
    }

}
