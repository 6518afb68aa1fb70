/*
 * Maps entries to bits of a Long feature mask that the companion's toEnumSet decodes; for example
 * 0x11 yields MO_TEST_RESULTS and APPOINTMENT_REQUESTS.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2022(override val value: Long): IFeatureBit {
    MO_TEST_RESULTS(0x1L),
    H2GPP_WORKFLOW_UPDATE(0x2L),
    ENCOUNTER_SUMMARY_PDF_DOWNLOAD(0x4L),
    MO_EDUCATION_IP(0x8L),
    APPOINTMENT_REQUESTS(0x10L),
    H2G_COVID_VACCINE_SYNC(0x20L),
    MSG_TYPE_SPECIFIC_SUBTOPICS(0x40L),
    /**
     * Bit 0x80 has no entry, and neither have 0x400 and 0x20000 further down.
     */
    MO_COMMUNICATION_PREFERENCES(0x100L),
    NEW_BDSD_QNR_SECURITY(0x200L),
    ACCOUNT_DEACTIVATION(0x800L),
    FEATURE_LIBRARY(0x1000L),
    ARRIVAL_EVENT_AUDIT(0x2000L),
    FEATURE_USAGE_LOGGING(0x4000L),
    MO_APPOINTMENT_ARRIVAL(0x8000L),
    MO_PROVIDER_DETAILS(0x10000L),
    TWO_FACTOR_INFO_FOR_LOGIN(0x40000L),
    SELF_REPORTED_CLINICAL_UPDATES(0x80000L),
    ;
    companion object: FeatureBit<EpicServicesAvailable2022>(
        entries
    )
}
