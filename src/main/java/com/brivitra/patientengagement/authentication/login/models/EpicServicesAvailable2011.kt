/*
 * Declares one flag at bit 0 (value 1) and passes every entry to FeatureBit.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2011(override val value: Long) : IFeatureBit {
       TestResultDetailsWithAddenda(
            1L shl 0
        );

    companion object : FeatureBit<EpicServicesAvailable2011>(entries)
}
