package edu.alrizo.alrizo.ui.login

import android.content.Intent
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.task.SignOffAsyncTask
import kotlinx.coroutines.CoroutineScope

/** Signs off the current session and yields the intent to launch for signing in again. */
internal class LoginViewModelReloginIntentToLaunchClosure1x1(
    private val model: LoginViewModel
) : suspend (CoroutineScope) -> Intent? {

    override suspend fun invoke(scope: CoroutineScope): Intent? {
        // The identity is read twice, so the session id and the patient flag may come from
        // different values if it changes in between; both are null when no identity is set.
        val signOffAsyncTask = SignOffAsyncTask(
            model.getApplication(),
            (model.currentIdentity.value as Identity?)?.sessionId,
            (model.currentIdentity.value as Identity?)?.isPatientUser(),
            true
        )
        // Yields the intent from the sign-off task, or null when it gives none.
        return signOffAsyncTask.run()
    }
}
