/*
 * Organization-update listener that resumes a waiting coroutine on the first org update it sees;
 * the gate keeps the resume single, since resuming a Continuation twice throws.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.utilities.IOrganizationUpdateListener

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LoginFragmentResumeOnOrgUpdated(
    private val gate: AtomicBoolean,
    private val continuation: Continuation<Unit>
) : IOrganizationUpdateListener {
    override fun onOrgUpdated(org: OrganizationLogin) {
        // Resume only once, even if several updates arrive
        if (gate.compareAndSet(false, true))
            // The org itself is dropped; the waiter only learns that an update occurred.
            continuation.resume(Unit)
    }
}
