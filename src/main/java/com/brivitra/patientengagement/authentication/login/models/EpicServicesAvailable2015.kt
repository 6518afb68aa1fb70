/*
 * Three flags sit at bits 0–2 (values 1, 2 and 4), so the value 5 carries the bits of
 * MobileOptimizedWeb and NonPatientBilling.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2015(override val value: Long) : IFeatureBit {
        MobileOptimizedWeb(
            1L shl 0
        ),
        CheckMessageReply(
            1L shl 1
        ),
        NonPatientBilling(
            1L shl 2
        );

    companion object : FeatureBit<EpicServicesAvailable2015>(entries)
}
