package com.belnovel.mobile

/**
 * The account records are submitted to: the organisation, the user's ID in the device cloud and
 * the access token issued for them. Equal when all three are.
 */
data class User(
    val organizationID: String,
    val belnovelUserID: String,
    val accessToken: String
) {
    companion object {
        /** Stands for "no account": it may not submit records or change monitored peripherals. */
        @JvmField
        val DEFAULT_USER = User("", "", "")
    }
}
