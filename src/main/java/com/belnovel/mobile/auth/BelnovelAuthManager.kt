/*
 * The user is stored as Gson JSON under one preferences key and read back on every call, not
 * cached. Login and logout write it with apply(), then notify every registered handler on the
 * caller's thread.
 */
package com.belnovel.mobile.auth

import com.belnovel.common.GsonUtil
import com.belnovel.mobile.InvalidUserException
import com.belnovel.mobile.User
import com.belnovel.mobile.storage.StorageManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the signed-in user in the SDK's encrypted preferences.
 */
internal class BelnovelAuthManager(private val storageManager: StorageManager) : AuthManager {
    private val handlers = CopyOnWriteArrayList<UserChangeEventHandler>()

    private val preferences get() = storageManager.getSharedPreferences(PREFS_NAME)

    override fun getCurrentUser(): User? =
        preferences.getString(KEY_USER, null)?.let { GsonUtil.getInstance().fromJson(it, User::class.java) }

    /** Only a real account may submit; the default user may not. */
    override fun userCanSubmitRecords(): Boolean {
        val user = getCurrentUser()
        return user != null && user != User.DEFAULT_USER
    }

    @Throws(InvalidUserException::class)
    override fun login(user: User) {
        // A rejected user leaves the stored user and the handlers untouched.
        if (!AuthManager.hasValidURLCredentials(user)) {
            throw InvalidUserException("Invalid User")
        }
        preferences.edit().putString(KEY_USER, GsonUtil.getInstance().toJson(user)).apply()
        // The copy-on-write list lets a handler add or remove handlers during this loop without a
        // ConcurrentModificationException.
        handlers.forEach { it.onUserChanged(user) }
    }

    override fun logout() {
        preferences.edit().remove(KEY_USER).apply()
        handlers.forEach { it.onUserChanged(null) }
    }

    override fun addUserChangeHandler(handler: UserChangeEventHandler) {
        // addIfAbsent keeps a handler from being registered twice, so it is told once per change.
        handlers.addIfAbsent(handler)
    }

    override fun removeUserChangeHandler(handler: UserChangeEventHandler) {
        handlers.remove(handler)
    }

    private companion object {
        const val PREFS_NAME = "belnovel.auth.pref"
        const val KEY_USER = "user"
    }
}
