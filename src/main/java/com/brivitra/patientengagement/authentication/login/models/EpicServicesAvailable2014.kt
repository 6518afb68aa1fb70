/*
 * Six flags fill bits 0 through 5 with no gaps, so a value with all of them set is 63.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2014(override val value: Long) : IFeatureBit {
        CustomFeatures(
            1L shl 0
        ),
        PatientEnteredFlowsheets(
            1L shl 1
        ),
        GetMedications(
            1L shl 2
        ),
        AutoWaitList(
            1L shl 3
        ),
        Insurance(
            1L shl 4
        ),
        /**
         * This is the highest bit here: 1L shl 5 is 32.
         */
        GoogleFitMultiRow(
            1L shl 5
        );

    /**
     * Passes every entry to FeatureBit.
     */
    companion object : FeatureBit<EpicServicesAvailable2014>(entries)
}
