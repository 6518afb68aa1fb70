/*
 * Lists the bits of a Long feature mask for the companion's toEnumSet, which returns an empty set
 * when a mask shares no bit with any entry, such as 0x1000.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2025(override val value: Long): IFeatureBit {
    MYCHART_EPIC_FUN_FACTS(0x1L),
    MO_LOCATION_FINDER(0x2L),
    BLUETOOTH_LOW_ENERGY(0x4L),
    MYCHART_PREVIEW_FEATURES(0x8L),
    MYCHART_CENTRAL_SYNC(0x10L),
    MO_SCHEDULING_PREFERENCES(0x100L),
    MO_WAITING_LISTS(0x200L),
    APP_HIBERNATION_ONBOARDING(0x800L),
    ORGAN_DONOR(0x2000L),
    PATIENT_VISIT_GUIDE_2025_SERVICE(0x4000L),
    ;
    companion object: FeatureBit<EpicServicesAvailable2025>(
        entries
    )
}
