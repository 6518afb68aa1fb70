/*
 * Lists the bits of a Long feature mask, mixing upper-case and camel-case entry names; the
 * companion's toEnumSet maps a mask such as 0x21 to SCREENINGS and HMScheduling.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2019(override val value: Long): IFeatureBit {
    SCREENINGS(0x1L),
    HomePage(0x2L),
    TwoFactorOptIn(0x4L),
    MO_MY_DOCUMENTS(0x8L),
    MO_MEDICATIONS(0x10L),
    HMScheduling(0x20L),
    CUSTOMER_SERVICE_MESSAGES(0x40L),
    PANEL_APPOINTMENTS(0x80L),
    PATIENT_CREATED_TASK(0x100L),
    PushNotificationDeepLink(0x200L),
    TODO_PROGRESS(0x400L),
    NewCommunityConnectionAlert(0x800L),
    H2GActions(0x1000L),
    MYC3_TASK_TYPE_NOTIFICATIONS(0x2000L),
    H2GPPR2D2(0x4000L),
    /**
     * Bit 0x8000 has no entry, so a mask that sets it adds nothing.
     */
    UPCOMING_ED_VISITS(0x10000L),
    TREATMENT_TEAM(0x20000L),
    GENERIC_MO_JUMP(0x40000L),
    PAST_ADMISSIONS(0x80000L),
    H2GAffiliateBranding(0x100000L),
    H2GPP_ASYN_LOADING(0x200000L),
    UseHomePage(0x400000L),
    ;

    companion object: FeatureBit<EpicServicesAvailable2019>(
        entries
    )
}
