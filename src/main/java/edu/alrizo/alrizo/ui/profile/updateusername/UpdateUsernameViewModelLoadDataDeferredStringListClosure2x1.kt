/*
 * Suspend function object that has the view model fetch values for a fixed key list, here only the
 * username requirements key, and returns the key-value pairs; the scope is ignored.
 */
package edu.alrizo.alrizo.ui.profile.updateusername

import edu.alrizo.alrizo.data.model.KeyValueStringString

import kotlinx.coroutines.CoroutineScope

internal class UpdateUsernameViewModelLoadDataDeferredStringListClosure2x1(
        private val viewModel: UpdateUsernameViewModel
) : suspend (CoroutineScope) -> List<KeyValueStringString> {
    override suspend fun invoke(scope: CoroutineScope): List<KeyValueStringString> {
        val stringsToFetch = arrayOf(
            //Profile Update username
            "kUsernameRequirements"
        ).toList()
        return viewModel.fetchStringValues(stringsToFetch)
    }
}
