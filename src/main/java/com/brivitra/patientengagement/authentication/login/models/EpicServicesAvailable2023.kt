/*
 * Holds six bits of a Long feature mask, decoded by the companion's toEnumSet; bits between 0x200
 * and 0x10000 have no entry.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2023(override val value: Long): IFeatureBit {
    DETAILED_PUSH_NOTIFICATIONS(0x2L),
    MO_APPOINTMENT_TICKET_DECLINE(0x10L),
    BDSD_MO_TEST_RESULTS(0x40L),
    PERSONAL_NOTES(0x100L),
    MO_PROVIDER_FINDER(0x200L),
    NPP_FDI_LINK(0x10000L),
    ;
    companion object: FeatureBit<EpicServicesAvailable2023>(
        entries
    )
}
