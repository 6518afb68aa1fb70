package edu.alrizo.alrizo.extension

import android.app.Application
import android.content.Context
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.response.IdentityResponse
import edu.alrizo.alrizo.ui.login.AuthHelper

/**
 * Signed in: an identity with a session whose token has not run out.
 */
fun Identity?.isAuthenticated(context: Context): Boolean =
    this != null && !sessionId.isNullOrEmpty() && !isAuthExpired(context)

/**
 * An identity whose token has run out: past its stored expiration or the session timeout (no
 * stored expiration counts as run out, as AuthHelper reads it). False without an identity.
 */
fun Identity?.isAuthExpired(context: Context): Boolean =
    this != null && AuthHelper.isTokenDateExpired(context.applicationContext as Application)

/**
 * A sign-in answer that carries an error, or no identity.
 */
val IdentityResponse.isInvalid: Boolean
    get() = !errorId.isNullOrEmpty() || identity == null
