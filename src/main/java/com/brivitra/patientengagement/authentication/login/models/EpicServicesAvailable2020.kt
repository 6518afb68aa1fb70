/*
 * Decodes a Long feature mask through the companion's toEnumSet; bits 0x40 and 0x100 have no
 * entry, so a mask of 0x140 gives an empty set.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2020(override val value: Long): IFeatureBit {
    MO_MESSAGES(0x1L),
    MO_SHORTCUT_PERSONALIZATION(0x2L),
    EXPLORE_MORE_AUDITING(0x4L),
    COVID_STATUS(0x8L),
    MO_CONTACT_VERIFICATION(0x10L),
    MO_TO_DO_CHANGE_DETAILS(0x20L),
    BRANDING_PATHS_LOOKUP(0x80L),
    TO_DO_PERSISTENT_QUESTIONNAIRES(0x200L),
    ;
    companion object: FeatureBit<EpicServicesAvailable2020>(
        entries
    )
}
