package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet
import kotlin.enums.EnumEntries

// Base for the companion of each feature-year enum: decodes a server bitmask into the set of
// that year's entries whose bit is set.
sealed class FeatureBit<T>(val entries: EnumEntries<T>)
    where T: Enum<T>, T: IFeatureBit {
    fun toEnumSet(l: Long): EnumSet<T> {
        val list = entries
            .filter { it.value and l > 0 }
        // EnumSet.copyOf throws on an empty collection, so an empty result has to be built from
        // the enum class instead.
        if (list.isEmpty()) {
            // This relies on each enum having at least one entry.
            return EnumSet.noneOf(entries.first().declaringJavaClass)
        }
        else {
            return EnumSet.copyOf(list)
        }
    }
}
