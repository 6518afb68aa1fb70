package com.brivitra.patientengagement.authentication.login.models

/**
 * The available login mode for a given organization.
 */
sealed interface LoginMode {
    /**
     * Marker for modes that show the Epic ID entry. EpicID, OneField and Local implement it, so
     * callers can test for the group with one type check.
     */
    sealed interface EpicIDContainer : LoginMode

    data object UsernamePassword : LoginMode

    /**
     * Chosen when secondary login methods apply or after a passkey reauthentication on MyChart
     * Central.
     */
    data object Secondary : LoginMode

    data object EpicID : EpicIDContainer

    /**
     * Hides every login input. Used for a null login, or when username/password login is not
     * allowed and no other mode applies.
     */
    data object HideAll : LoginMode

    data object OneField : EpicIDContainer

    data object Local : EpicIDContainer
}
