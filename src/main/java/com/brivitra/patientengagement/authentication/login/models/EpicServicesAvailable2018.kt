/*
 * Names the bits of a Long feature mask, one power of two per entry, and the companion's toEnumSet
 * returns the entries whose bit is set, or an empty set when none match.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2018(override val value: Long): IFeatureBit {
    LOGOUT(0x1L),
    SENT_MESSAGES(0x2L),
    MO_BILLING(0x4L),
    COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS(0x8L),
    MYC3_NOTIFICATION_SETTINGS(0x10L),
    ON_MY_WAY(0x20L),
    MO_SYMPTOMCHECKER(0x40L),
    RECENT_ENCOUNTER_ALERT(0x80L),
    MO_LETTERS(0x100L),
    WEB_ONLY_ALERT_JUMP(0x200L),
    /**
     * The same name appears in EpicServicesAvailable2019 with bit 0x20000, so each enum decodes
     * only its own mask.
     */
    TREATMENT_TEAM(0x400L),
    /**
     * Bit 0x800 has no entry, and neither has 0x2000 below, so those bits never reach the decoded
     * set.
     */
    EDUCATION(0x1000L),
    HAPPENING_SOON(0x4000L),
    NEW_EMAIL_VALIDATE_API(0x8000L),
    PHARMACY_FILTERING(0x10000L),
    ENCOUNTER_PROBLEM_LIST(0x20000L),
    NPP_MOBILE_OPTIMIZED_JUMP(0x40000L),
    ENCOUNTERSPECIFIC_MEDICATIONS(0x80000L),
    ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD(0x100000L),
    XORG_TELEHEALTH(0x200000L),
    MO_HAPPYTOGETHER(0x400000L),
    MO_PREMIUM_BILLING(0x800000L),
    MO_DIRECT_URL(0x1000000L),
    MYCVC_TIMEZONE_CUSTOMIZATION(0x2000000L),
    ;

    companion object: FeatureBit<EpicServicesAvailable2018>(
        entries
    )
}
