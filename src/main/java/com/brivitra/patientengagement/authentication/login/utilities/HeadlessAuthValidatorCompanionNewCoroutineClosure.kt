package com.brivitra.patientengagement.authentication.login.utilities

import kotlinx.coroutines.CoroutineScope

/**
 * Runs [block] with the scope it is invoked in.
 */
internal class HeadlessAuthValidatorCompanionNewCoroutineClosure(
    internal val block: suspend CoroutineScope.() -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The block runs directly in the caller's scope and starts no coroutine of its own, so
        // cancelling that scope cancels the block.
        scope.block()
    }
}
