package com.belnovel.mobile.auth

import com.belnovel.mobile.User

/**
 * Called when the signed-in user changes; null after sign-out.
 */
fun interface UserChangeEventHandler {
    fun onUserChanged(user: User?)
}
