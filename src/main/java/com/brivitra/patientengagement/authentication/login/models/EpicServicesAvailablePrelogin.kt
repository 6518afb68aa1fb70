/*
 * Decodes a three-bit Long mask through the companion's toEnumSet; a mask of 0x7 yields all three
 * entries.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailablePrelogin(override val value: Long): IFeatureBit {
    MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON(0x1L),
    MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL(0x2L),
    MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED(0x4L),
    ;
    companion object: FeatureBit<EpicServicesAvailablePrelogin>(
        entries
    )
}
