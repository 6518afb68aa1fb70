/*
 * Tracks cached building ids and keeps at most one. The deque lives in the companion object and is
 * shared through the lazy instance that getCache returns.
 */
package com.dorvofen.mapping.manager

import java.util.ArrayDeque

internal class MapCache private constructor() {

    fun clear() {
        cache.clear()
    }

    fun getCachedBuildings(): List<Long> = cache.toList()

    fun isEmpty(): Boolean = cache.isEmpty()

    fun addToCache(buildingId: Long): Result {
        // With an empty cache nothing is evicted, signalled by -1.
        if (cache.size < 1) {
            cache.addLast(buildingId)
            return Result(true, -1L)
        }

        // Evicts and returns the oldest id: with cache [5], adding 7 gives Result(true, 5).
        val bId = cache.pollFirst()
        cache.addLast(buildingId)
        return Result(true, bId)
    }

    fun remove(buildingId: Long) = cache.remove(buildingId)

    companion object {

        const val MAX_BUILDINGS = 1

        private val cache: ArrayDeque<Long> = ArrayDeque()

        private val mapCache by lazy { MapCache() }

        @JvmStatic
        fun getCache(): MapCache = mapCache
    }
}
