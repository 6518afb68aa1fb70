/*
 * Exposes Kotlin set operations as static methods on SetsKt, each forwarding its arguments
 * unchanged to v, w or x and returning the result. The private constructor blocks outside
 * instantiation, while the class extends x.
 */
package kotlin.collections

import java.util.LinkedHashSet
import java.util.TreeSet
import kotlin.SinceKotlin

// Set helpers that delegate to the shrunk collection parts
class SetsKt private constructor() : x() {
    companion object {
        @SinceKotlin("1.3")
        @JvmStatic
        fun <E> createSetBuilder(): MutableSet<E> = v.createSetBuilder()

        @JvmStatic
        fun <T> minus(set: Set<T>, elements: Iterable<T>): Set<T> = x.minus(set, elements)

        @JvmStatic
        fun <T> plus(set: Set<T>, elements: Iterable<T>): Set<T> = x.plus(set, elements)

        @JvmStatic
        fun <T> setOf(element: T): Set<T> = v.setOf(element)

        @SinceKotlin("1.3")
        @JvmStatic
        fun <E> createSetBuilder(capacity: Int): MutableSet<E> = v.createSetBuilder(capacity)

        @JvmStatic
        fun <T> minus(set: Set<T>, element: T): Set<T> = x.minus(set, element)

        @JvmStatic
        fun <T> plus(set: Set<T>, element: T): Set<T> = x.plus(set, element)

        /**
         * With one argument, setOf(element) above is picked over this vararg overload. Two or more
         * arguments, as in setOf(1, 2), reach w as the spread array.
         */
        @JvmStatic
        fun <T> setOf(vararg elements: T): Set<T> = w.setOf(*elements)

        @SinceKotlin("1.3")
        @JvmStatic
        fun <E> build(builder: MutableSet<E>): Set<E> = v.build(builder)

        @JvmStatic
        fun <T> emptySet(): Set<T> = w.emptySet()

        @JvmStatic
        fun <T> linkedSetOf(vararg elements: T): LinkedHashSet<T> = w.linkedSetOf(*elements)

        @JvmStatic
        fun <T> mutableSetOf(vararg elements: T): MutableSet<T> = w.mutableSetOf(*elements)

        /**
         * The Comparable bound limits elements to types with a natural order, which matches the
         * TreeSet return type.
         */
        @JvmStatic
        fun <T : Comparable<T>> sortedSetOf(vararg elements: T): TreeSet<T> = v.sortedSetOf(*elements)
    }
}
