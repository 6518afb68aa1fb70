/*
 * Suspending callable that, when invoked, hands logoutUser to the view model's launchEpicFunction,
 * and logoutUser logs out through EpicLibrary using the view model's application.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu

import android.content.Context
import edu.alrizo.alrizo.utility.EpicLibrary
import kotlinx.coroutines.CoroutineScope

class ActionMenuViewModelShowEndSessionDialogClosure1x2(private val model: ActionMenuViewModel) :
    suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    model.launchEpicFunction {
      logoutUser(model, it)
    }
  }

  companion object {
    private fun logoutUser(model: ActionMenuViewModel,
                           @Suppress("UNUSED_PARAMETER") c: Context) {
      EpicLibrary.logout(model.getApplication())
    }
  }
}
