/*
 * Wraps the login call as a suspend function of a CoroutineScope, so it fits wherever such a
 * lambda is expected. The scope argument is never used.
 */
package edu.alrizo.alrizo.ui.login

import edu.alrizo.alrizo.data.response.IdentityResponse
import edu.alrizo.alrizo.task.LoginAsyncTask
import kotlinx.coroutines.CoroutineScope

/** Runs the login task for the given username. */
internal class LoginViewModelSignInSignInResultClosure1x1(
    private val model: LoginViewModel,
    private val currentUsername: String
) : suspend (CoroutineScope) -> IdentityResponse? {

    override suspend fun invoke(scope: CoroutineScope): IdentityResponse? {
        val loginAsyncTask = LoginAsyncTask(
            model.getApplication(),
            currentUsername
        )
        // Passes the task's result through unchanged, including null.
        return loginAsyncTask.run()
    }
}
