package com.brivitra.patientengagement.authentication.login.fragments

/**
 * Kinds of loading indicator shown during login.
 */
internal enum class LoadingIndicatorType {
    Phonebook,
    Login,
    TokenLogin
}
