/*
 * Holds the type, IDs and authenticator assertion of a passkey credential.
 */
package com.brivitra.patientengagement.authentication.login.models

data class PasskeyCredential (
    val type: String,
    val id: String,
    val rawId: String,
    val authenticatorAssertion: AuthenticatorAssertion)
