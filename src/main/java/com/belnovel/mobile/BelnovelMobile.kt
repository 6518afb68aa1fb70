package com.belnovel.mobile

import android.annotation.SuppressLint
import android.content.Context
import androidx.security.crypto.MasterKey
import com.belnovel.mobile.storage.EncryptedStorageManager

/**
 * The SDK's entry: holds the application context and the shared [AppComponent].
 *
 * The device cloud's address is a setting: the system property "belnovel.api_url", else the
 * build's [BuildConfig.belnovel_api_url].
 */
class BelnovelMobile private constructor(val appComponent: AppComponent) {
    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: BelnovelMobile? = null

        /** Sets the SDK up once; later calls return the same instance. */
        @JvmStatic
        fun init(context: Context): BelnovelMobile = instance ?: synchronized(this) {
            instance ?: run {
                val appContext = context.applicationContext ?: context
                val masterKey = MasterKey.Builder(appContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
                val apiUrl = System.getProperty("belnovel.api_url") ?: BuildConfig.belnovel_api_url
                BelnovelMobile(AppComponent(appContext, EncryptedStorageManager(appContext, masterKey), apiUrl))
            }.also { instance = it }
        }

        /** The application context; the SDK must have been set up first. */
        @JvmStatic
        fun getApplicationContext(): Context =
            checkNotNull(instance) { "BelnovelMobile is not initialized" }.appComponent.context
    }
}
