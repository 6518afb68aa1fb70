/*
 * A suspending closure tied to one ViewEditViewModel. When invoked, it builds a new Identity from
 * the fields of the model's current identity value. It then passes that Identity, with the model's
 * application, to a SaveExistingUserAsyncTask and runs the task.
 */
package edu.alrizo.alrizo.ui.profile.viewedit

import android.app.Application
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.task.SaveExistingUserAsyncTask
import kotlinx.coroutines.CoroutineScope

internal class ViewEditViewModelUpdatePhotoClosure1x3(
    private val viewModel: ViewEditViewModel
) : suspend (CoroutineScope) -> Unit {

    // Saves a copy of the current identity with its updated photo version
    override suspend fun invoke(scope: CoroutineScope) {
        // Each field is read from currentIdentity.value on its own. If that value is null, every
        // copied field is null and photoVersion falls back to 0.
        SaveExistingUserAsyncTask(
            viewModel.getApplication<Application>(),
            Identity(
                sessionId = viewModel.currentIdentity.value?.sessionId,
                accessToken = viewModel.currentIdentity.value?.accessToken,
                photoVersion = viewModel.currentIdentity.value?.photoVersion ?: 0,
                fullName = viewModel.currentIdentity.value?.fullName,
                initials = viewModel.currentIdentity.value?.initials,
                username = viewModel.currentIdentity.value?.username,
                patientId = viewModel.currentIdentity.value?.patientId
            )
        ).run()
    }
}
