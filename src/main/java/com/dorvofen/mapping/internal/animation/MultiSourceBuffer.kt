package com.dorvofen.mapping.internal.animation

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class MultiSourceBuffer : Buffer {
    /**
     * Insertion-ordered set, so the first element is the source whose turn is next.
     */
    private val sources = mutableSetOf<String>()
    private val movements = mutableMapOf<String, Movement>()
    private val lock = ReentrantLock()

    // Takes the pending movement of the first source and moves that source to the end,
    // so the sources take turns.
    private fun getNextMovement(): Movement? {
        val source = sources.firstOrNull() ?: return null
        sources.remove(source)
        val movement = movements.remove(source)
        sources.add(source)

        return movement
    }

    override fun add(item: Movement) {
        // Waits for the lock if another caller holds it, so the movement is always stored.
        lock.withLock {
            sources.add(item.source)
            // Only the newest movement per source is kept; an older pending one is replaced.
            movements[item.source] = item
        }
    }

    override fun consume(): Movement? {
        var movement: Movement? = null

        if(lock.tryLock()) {
            try {
                do {
                    movement = getNextMovement()
                } while (movement == null && movements.isNotEmpty())
            } finally {
                lock.unlock()
            }
        }

        return movement
    }
}
