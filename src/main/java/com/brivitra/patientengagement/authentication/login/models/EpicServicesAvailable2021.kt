/*
 * Defines the bits of a Long feature mask read by the companion's toEnumSet, which returns every
 * entry whose bit is set, in declaration order.
 */
package com.brivitra.patientengagement.authentication.login.models

@Suppress("EnumEntryName", "ktlint:standard:enum-entry-name-case")
enum class EpicServicesAvailable2021(override val value: Long): IFeatureBit {
    TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS(0x1L),
    /**
     * Bits 0x2 and 0x4 have no entry, so toEnumSet skips them.
     */
    UPCOMING_ORDERS(0x8L),
    HP_REMOVE_FUN_ICONS(0x10L),
    HOW_TO_VIDEOS(0x20L),
    MO_PERSONAL_INFORMATION(0x40L),
    MO_TO_DO(0x100L),
    MO_IMMUNIZATIONS(0x200L),
    MO_EDUCATION(0x400L),
    COVID_PDF(0x800L),
    PRELOGIN_COVID_STATUS(0x1000L),
    EMMI_EDUCATION(0x2000L),
    /**
     * Bit 0x4000 is unassigned as well, like 0x80 and 0x80000 around it.
     */
    COVID_REGISTRY_QUERY(0x8000L),
    HOME_PAGE_MENU_AUDIT(0x10000L),
    APPLE_WATCH_SNOWFLAKE(0x20000L),
    COVID_VACCINE_RECONCILIATION(0x40000L),
    COVID_TEST_RESULTS(0x100000L),
    COVID_CREDENTIALS_HOW_TO_VIDEO(0x400000L),
    COVID_STATUS_ALWAYS_ON(0x800000L),
    ;
    companion object: FeatureBit<EpicServicesAvailable2021>(
        entries
    )
}
