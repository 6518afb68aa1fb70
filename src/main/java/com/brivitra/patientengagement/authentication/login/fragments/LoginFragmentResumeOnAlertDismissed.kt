/*
 * Callback that resumes a suspended coroutine with Unit, so it can serve as an alert's dismiss
 * handler.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LoginFragmentResumeOnAlertDismissed(
    private val continuation: Continuation<Unit>,
) : () -> Unit {

    override fun invoke() {
        continuation.resume(Unit)
    }
}
