/*
 * Renders NotificationSettingsComposable with a sample identity header and two menu options. The
 * options take their targets from FeaturePathId paths, and the click handler passed in does
 * nothing. Reached through lambda_1 of its singleton holder, this code follows the same skip,
 * trace and remember sequence as the account preview.
 */
package edu.alrizo.alrizo.ui.account.notificationsettings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import edu.alrizo.alrizo.ui.account.secondary.AccountLabelAndIdentity
import edu.alrizo.alrizo.utility.navigation.FeaturePathId

class NotificationSettingsPreviewContent : Function2<Composer, Int, Unit> {
  @Composable
  @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
  override fun invoke(composer: Composer, changed: Int) {
    if ((changed and 3) == 2 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(-1490832077, changed, -1, "edu.alrizo.alrizo.ui.account.notificationsettings.ComposableSingletons\$NotificationSettingsComposableKt.lambda-1.<anonymous> (NotificationSettingsComposable.kt:125)")
      }

      val identity = AccountLabelAndIdentity("Notification Settings", "Jordan (MCN: 123-456-78)")
      val data = listOf(
          NotificationSettingsMenuOption("Patient Online Services", FeaturePathId.PATIENTONLINESERVICES.path),
          NotificationSettingsMenuOption("Communication Preferences", FeaturePathId.COMMUNICATIONPREFERENCES.path)
      )
      // endReplaceGroup must close this group before the menu is composed, so that the remembered
      // slot stays inside its own group.
      composer.startReplaceGroup(754742308)
      var remembered: Any? = composer.rememberedValue()
      if (remembered == Composer.Companion.Empty) {
        // This is stored only on the first composition. Later recompositions read back the same
        // handler, typed to take a NotificationSettingsMenuOption.
        remembered = { _: NotificationSettingsMenuOption -> }
        composer.updateRememberedValue(remembered)
      }

      @Suppress("UNCHECKED_CAST")
      val onOptionClick = remembered as (NotificationSettingsMenuOption) -> Unit
      composer.endReplaceGroup()
      NotificationSettingsComposable(identity, data, onOptionClick)
      if (isTraceInProgress()) {
        traceEventEnd()
      }

    }
  }

  companion object {
    val INSTANCE: NotificationSettingsPreviewContent = NotificationSettingsPreviewContent()
  }
}
