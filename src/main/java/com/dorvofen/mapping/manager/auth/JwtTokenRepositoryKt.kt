/*
 * Preferences key under which the raw JWT string is stored.
 */
@file:JvmName("JwtTokenRepositoryKt")

package com.dorvofen.mapping.manager.auth

internal const val PREF_KEY_TOKEN = "JWT_TOKEN"
