/*
 * Header name under which the interceptor sends the bearer token.
 */
@file:JvmName("JwtTokenInterceptorKt")

package com.dorvofen.mapping.manager.auth

internal const val HEADER_AUTH = "Authorization"
