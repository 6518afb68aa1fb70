package com.belnovel.mobile

import android.content.Context
import androidx.startup.Initializer

/**
 * Sets up the SDK (application context, storage, auth and the record queue) at app start-up.
 */
class BelnovelInitializer : Initializer<BelnovelMobile> {
    override fun create(context: Context): BelnovelMobile = BelnovelMobile.init(context)

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
