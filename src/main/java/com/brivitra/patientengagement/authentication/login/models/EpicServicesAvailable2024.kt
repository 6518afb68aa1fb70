/*
 * Names the bits of a Long feature mask, reaching up to bit 31, which the companion's toEnumSet
 * decodes into the set of entries whose bit is set.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2024(override val value: Long): IFeatureBit {
    MO_TRACK_MY_HEALTH(0x1L),
    MYCHART_CENTRAL(0x4L),
    HEALTH_CONNECT(0x10L),
    PAST_VISIT_DETAILS(0x20L),
    MO_PAPERLESS_SETTINGS(0x40L),
    REMOTE_PROXY_ACCESS(0x80L),
    EXPANDED_HOMEPAGE_SHORTCUTS(0x100L),
    PATIENT_ACCESS_UPDATES(0x400L),
    MO_HEALTH_SUMMARY(0x800L),
    OIDC_FEDERATED_LOGOUT(0x1000L),
    SECONDARY_LOGIN_OFF_SWITCH(0x2000L),
    VISITS_LIST_SECURITY(0x4000L),
    SHOULD_USE_ORG_LOGO_CE(0x8000L),
    MO_SHARE_EVERYWHERE(0x10000L),
    GET_MYCHART_URL_WITH_PATIENT_CONTEXT(0x20000L),
    MYCHART_SEARCH(0x40000L),
    MYCHART_CENTRAL_ON(0x80000L),
    MYCHART_CENTRAL_DTC(0x100000L),
    DRIVING_DIRECTIONS_CONSENT_ENABLED(0x200000L),
    PASSKEY_LOGIN_ENABLED(0x400000L),
    DECLUTTERED_QNR_NAVIGATION_BUTTONS(0x800000L),
    MO_ONLY_LINKED_DEVICES(0x2000000L),
    MO_CHANGE_PASSWORD(0x8000000L),
    HEALTH_CONNECTIONS(0x10000000L),
    PERSONALIZE_ENABLED_FRIENDS_AND_FAMILY(0x40000000L),
    /**
     * As a Long, -0x80000000 sets bit 31 and every bit above it; toEnumSet keeps this entry when
     * (value and mask) is above zero, so a mask of 0x80000000 yields 0x80000000 and matches.
     */
    MYCHART_CENTRAL_V1(-0x80000000L),
    ;
    companion object: FeatureBit<EpicServicesAvailable2024>(
        entries
    )
}
