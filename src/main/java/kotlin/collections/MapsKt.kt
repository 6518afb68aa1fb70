/*
 * Exposes Kotlin map operations as static methods on MapsKt. Each companion function forwards its
 * arguments unchanged to a matching function on p, q or s and returns that result. @JvmStatic lets
 * Java code call them as MapsKt.mapOf(...) and similar, and the private constructor stops outside
 * code from creating instances, although the class extends s.
 */
package kotlin.collections

import java.util.Comparator
import java.util.HashMap
import java.util.SortedMap

// Map helpers that delegate to the shrunk collection parts
class MapsKt private constructor() : s() {
    companion object {
        @SinceKotlin("1.3")
        @JvmStatic
        fun <K, V> createMapBuilder(): MutableMap<K, V> = p.createMapBuilder()

        @JvmStatic
        fun <K, V> mapOf(pair: Pair<K, V>): Map<K, V> = p.mapOf(pair)

        @JvmStatic
        fun <K, V> plus(map: Map<out K, V>, other: Map<out K, V>): Map<K, V> = q.plus(map, other)

        @JvmStatic
        fun <K, V> putAll(map: MutableMap<in K, in V>, pairs: Iterable<Pair<K, V>>) = q.putAll(map, pairs)

        @JvmStatic
        fun <K, V> toMap(pairs: Iterable<Pair<K, V>>): Map<K, V> = q.toMap(pairs)

        @JvmStatic
        fun <K : Comparable<K>, V> toSortedMap(map: Map<out K, V>): SortedMap<K, V> = p.toSortedMap(map)

        @SinceKotlin("1.3")
        @JvmStatic
        fun <K, V> createMapBuilder(capacity: Int): MutableMap<K, V> = p.createMapBuilder(capacity)

        /**
         * The vararg pairs are re-spread with * so the callee receives them as its own varargs.
         * For example, mapOf(1 to "a", 2 to "b") passes both pairs, while a call with exactly one
         * Pair resolves to the single-pair overload instead.
         */
        @JvmStatic
        fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> = q.mapOf(*pairs)

        @JvmStatic
        fun <K, V> plus(map: Map<out K, V>, pair: Pair<K, V>): Map<K, V> = q.plus(map, pair)

        @JvmStatic
        fun <K, V> putAll(map: MutableMap<in K, in V>, pairs: Sequence<Pair<K, V>>) = q.putAll(map, pairs)

        @SinceKotlin("1.1")
        @JvmStatic
        fun <K, V> toMap(map: Map<out K, V>): Map<K, V> = q.toMap(map)

        @JvmStatic
        fun <K, V> toSortedMap(map: Map<out K, V>, comparator: Comparator<in K>): SortedMap<K, V> =
            p.toSortedMap(map, comparator)

        @JvmStatic
        fun <K, V> putAll(map: MutableMap<in K, in V>, pairs: Array<out Pair<K, V>>) = q.putAll(map, pairs)

        @JvmStatic
        fun <K, V> toMap(pairs: Array<out Pair<K, V>>): Map<K, V> = q.toMap(pairs)

        @JvmStatic
        fun <K, V> asSequence(map: Map<out K, V>): Sequence<Map.Entry<K, V>> = s.asSequence(map)

        @SinceKotlin("1.3")
        @JvmStatic
        fun <K, V> build(builder: MutableMap<K, V>): Map<K, V> = p.build(builder)

        @JvmStatic
        fun <K, V> emptyMap(): Map<K, V> = q.emptyMap()

        @SinceKotlin("1.1")
        @JvmStatic
        fun <K, V> getValue(map: Map<K, V>, key: K): V = q.getValue(map, key)

        @JvmStatic
        fun <K, V> hashMapOf(vararg pairs: Pair<K, V>): HashMap<K, V> = q.hashMapOf(*pairs)

        @JvmStatic
        fun mapCapacity(expectedSize: Int): Int = p.mapCapacity(expectedSize)

        @JvmStatic
        fun <K, V> mutableMapOf(vararg pairs: Pair<K, V>): MutableMap<K, V> = q.mutableMapOf(*pairs)

        /**
         * toList and asSequence go to s, the same type MapsKt extends. Every other function here
         * uses p or q.
         */
        @JvmStatic
        fun <K, V> toList(map: Map<out K, V>): List<Pair<K, V>> = s.toList(map)

        @SinceKotlin("1.1")
        @JvmStatic
        fun <K, V> toMutableMap(map: Map<out K, V>): MutableMap<K, V> = q.toMutableMap(map)
    }
}
