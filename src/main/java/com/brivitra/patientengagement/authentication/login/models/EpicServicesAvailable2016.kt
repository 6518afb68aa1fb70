/*
 * Nine power-of-two flags, with bits 6 and 7 left unassigned.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2016(override val value: Long) : IFeatureBit {
        PUSH_NOTIFICATIONS(
            1L shl 0
        ),
        CLINICAL_INFO(
            1L shl 1
        ),
        PREFERENCES_EDIT(
            1L shl 2
        ),
        ALERTS(
            1L shl 3
        ),
        SPLIT_MESSAGES(
            1L shl 4
        ),
        TEST_RESULTS_LIST(
            1L shl 5
        ),
        /**
         * The values jump from 32 (bit 5) to 256 (bit 8).
         */
        PROVIDER_PHOTOS(
            1L shl 8
        ),
        GET_PREFERENCES(
            1L shl 9
        ),
        /**
         * 1L shl 10 is 1024, so all nine flags together sum to 63 + 256 + 512 + 1024 = 1855.
         */
        PATIENT_FRIENDLY_NAME(
            1L shl 10
        );

    companion object : FeatureBit<EpicServicesAvailable2016>(entries)
}
