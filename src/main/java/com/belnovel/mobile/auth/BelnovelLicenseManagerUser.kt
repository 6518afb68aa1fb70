package com.belnovel.mobile.auth

import android.content.Context
import com.belnovel.mobile.BelnovelMobile
import com.belnovel.mobile.User

/**
 * Gives the licence manager the signed-in user, whose organisation the licence's "aud" must name.
 */
internal class BelnovelLicenseManagerUser(private val context: Context) : () -> User? {
    override fun invoke(): User? = BelnovelMobile.init(context).appComponent.authManager.getCurrentUser()
}
