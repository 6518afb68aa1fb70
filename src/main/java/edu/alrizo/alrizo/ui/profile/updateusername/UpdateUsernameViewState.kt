/*
 * Screen states for the username update flow: four stateless singletons for loading, form entry,
 * update in progress and update done, plus FormError, which carries the error kind and a
 * resource-backed message.
 */
package edu.alrizo.alrizo.ui.profile.updateusername

import androidx.compose.runtime.internal.StabilityInferred

import edu.alrizo.alrizo.ui.model.VarArgResourceString

// ViewModel state
@StabilityInferred(parameters = 1)
sealed class UpdateUsernameViewState {
    @StabilityInferred(parameters = 1)
    object Loading: UpdateUsernameViewState()

    @StabilityInferred(parameters = 1)
    object FormInput: UpdateUsernameViewState()

    @StabilityInferred(parameters = 1)
    object UpdatingUsername: UpdateUsernameViewState()

    @StabilityInferred(parameters = 1)
    object UpdatingCompleted: UpdateUsernameViewState()

    @StabilityInferred(parameters = 0)
    class FormError(val type: FormErrorType, val message: VarArgResourceString): UpdateUsernameViewState()
}
