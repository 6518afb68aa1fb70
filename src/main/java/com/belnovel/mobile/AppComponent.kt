package com.belnovel.mobile

import android.content.Context
import androidx.core.content.ContextCompat
import com.belnovel.mobile.auth.AuthManager
import com.belnovel.mobile.auth.BelnovelAuthManager
import com.belnovel.mobile.storage.AppStorage
import com.belnovel.mobile.storage.SessionQueue
import com.belnovel.mobile.storage.StorageManager
import java.util.concurrent.Executor

/**
 * The SDK's shared parts: storage, the auth manager, the queue that uploads records to
 * [apiUrl], and the main-thread executor listeners are called on.
 */
class AppComponent(
    val context: Context,
    val storageManager: StorageManager,
    val apiUrl: String
) {
    val authManager: AuthManager = BelnovelAuthManager(storageManager)
    val appStorage = AppStorage()
    val sessionQueue = SessionQueue(apiUrl, authManager, appStorage)
    val mainExecutor: Executor = ContextCompat.getMainExecutor(context)
}
