/*
 * Suspending callable that copies the view model's current identity into a new Identity, field by
 * field, and saves it with SaveExistingUserAsyncTask.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.task.SaveExistingUserAsyncTask
import kotlinx.coroutines.CoroutineScope

internal class ActionMenuViewModelUpdatePhotoClosure1x3(private val model: ActionMenuViewModel) :
    suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // With no current identity, every field becomes null except photoVersion, which falls back to
    // 0.
    val identity =
        Identity(sessionId = model.currentIdentity.value?.sessionId,
                 accessToken = model.currentIdentity.value?.accessToken,
                 fullName = model.currentIdentity.value?.fullName,
                 initials = model.currentIdentity.value?.initials,
                 username = model.currentIdentity.value?.username,
                 patientId = model.currentIdentity.value?.patientId,
                 photoVersion = model.currentIdentity.value?.photoVersion ?: 0)
    // run() is called directly inside invoke instead of being scheduled separately.
    SaveExistingUserAsyncTask(model.getApplication(), identity).run()
  }
}
