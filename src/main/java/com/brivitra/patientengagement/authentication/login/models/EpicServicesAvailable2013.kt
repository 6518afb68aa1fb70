/*
 * Declares one flag at bit 0 (value 1), and its companion is a FeatureBit over every entry.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2013(override val value: Long) : IFeatureBit {
        HealthAdvisoriesSorted(
            1L shl 0
        );

    companion object : FeatureBit<EpicServicesAvailable2013>(entries)
}
