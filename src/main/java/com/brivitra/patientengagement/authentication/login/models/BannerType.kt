/*
 * Maps integer banner codes 0–6 to named banner kinds.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class BannerType(val value: Int){
    UNKNOWN(0),
    ALERT(1),
    INFO(2),
    TRAFFIC(3),
    WARNING(4),
    WEATHER(5),
    CUSTOM(6);

    companion object {
        /** Converts integer to BannerType enum */
        fun fromInt(value: Int): BannerType {
            // Scans the entries in order: fromInt(4) returns WARNING, and an unlisted code such as
            // 9 or -1 returns UNKNOWN.
            return entries.firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
