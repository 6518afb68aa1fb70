package edu.alrizo.alrizo.ui.profile

import android.app.Application

import edu.alrizo.alrizo.utility.SecureStorage

import kotlinx.coroutines.CoroutineScope

// Coroutine block that removes the saved tokens when the session is ended
internal class ProfileViewModelShowEndSessionDialogClosure1x1(
    private val viewModel: ProfileViewModel
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused. Deletion uses only the application context from the view
     * model.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        SecureStorage.deleteSavedTokens(viewModel.getApplication<Application>())
    }
}
