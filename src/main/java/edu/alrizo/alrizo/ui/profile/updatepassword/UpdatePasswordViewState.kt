package edu.alrizo.alrizo.ui.profile.updatepassword

import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 *  Kotlin "sealed" class that represents every unique state the user interface can
 *  be displayed as.
 */
sealed class UpdatePasswordViewState {
    object Loading : UpdatePasswordViewState()
    object FormInput : UpdatePasswordViewState()
    object UpdatingPassword : UpdatePasswordViewState()
    object UpdatingCompleted : UpdatePasswordViewState()
    /**
     * Only this state carries data: which field failed and the message text, with format
     * arguments, to show.
     */
    class FormError(val type: FormErrorType, val message: VarArgResourceString) : UpdatePasswordViewState()
}
