/*
 * Holds feature access lists and a refill flag that Gson fills from the keys EnabledFeatures,
 * DisabledFeatures and AllowRxRefill. Equality compares only the two feature lists and ignores
 * blank entries, order and duplicates, and hashCode normalizes the lists the same way;
 * isAllowRxRefill plays no part in either. The feature lookups match names without regard to case.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

class AccessInformation {

    @SerializedName("EnabledFeatures")
    var enabledFeatures: List<String> = emptyList()

    @SerializedName("DisabledFeatures")
    val disabledFeatures: List<String> = emptyList()

    @SerializedName("AllowRxRefill")
    var isAllowRxRefill: Boolean = false
        private set

    override fun equals(other: Any?): Boolean {
        if (other !is AccessInformation) {
            return false
        }
        // For example, ["A", "", "B", "A"] and ["B", "A"] both become {A, B} and count as equal,
        // but "a" and "A" stay distinct here.
        if (enabledFeatures.filterNot { it.isBlank() }.toSortedSet() != other.enabledFeatures.filterNot { it.isBlank() }.toSortedSet()) {
            return false
        }
        if (disabledFeatures.filterNot { it.isBlank() }.toSortedSet() != other.disabledFeatures.filterNot { it.isBlank() }.toSortedSet()) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Normalized the same way as equals so equal objects hash alike.
        return enabledFeatures.filterNot { it.isBlank() }.toSortedSet().hashCode() +
            disabledFeatures.filterNot { it.isBlank() }.toSortedSet().hashCode()
    }

    /**
     * Returns false when the list is empty.
     */
    fun featureDisabled(featureString: String): Boolean {
        return disabledFeatures.any { feature ->
            feature.equals(featureString, true)
        }
    }

    fun featureEnabled(featureString: String): Boolean {
        return enabledFeatures.any { feature ->
            feature.equals(featureString, true)
        }
    }
}
