/*
 * Maps each entry to one bit of a Long feature mask, and the companion's toEnumSet returns the
 * entries whose bit the mask sets; for example 0x6 gives MESSAGE_VIEWERS and GEOLOCATION_SIGNIN.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2017(override val value: Long): IFeatureBit {
    MESSAGE_VIEWERS(0x2L),
    GEOLOCATION_SIGNIN(0x4L),
    VISIT_GUIDE(0x8L),
    APPOINTMENT_FDI_LINKS(0x10L),
    HAPPY_TOGETHER(0x20L),
    PASSWORD_SERVICES(0x40L),
    EXTERNALBILLINGPAGE(0x80L),
    CARETEAM_SCHEDULING(0x100L),
    PATIENT_ESTIMATES(0x200L),
    /**
     * Bit 0x400 has no entry, so toEnumSet ignores it in a mask.
     */
    MARK_HMTOPIC_COMPLETE(0x800L),
    MED_LEVEL_COMMENTS(0x1000L),
    MYC3_PERSONALIZATION(0x2000L),
    TODO(0x4000L),
    EVISIT(0x8000L),
    CAMPAIGNS(0x10000L),
    SHARE_EVERYWHERE(0x20000L),
    GOOGLE_FIT(0x40000L),
    TICKET_SCHEDULING(0x80000L),
    ;

    companion object: FeatureBit<EpicServicesAvailable2017>(
        entries
    )
}
