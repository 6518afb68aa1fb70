/*
 * Wraps the notification settings preview content in a Material 3 Surface and is itself reached
 * through lambda_2 of the singleton holder. When the low bits of changed equal 2 and the composer
 * can skip, nothing is composed; otherwise the Surface composes lambda_1 between optional trace
 * events.
 */
package edu.alrizo.alrizo.ui.account.notificationsettings

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class NotificationSettingsPreviewSurface : Function2<Composer, Int, Unit> {
  @Composable
  @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
  override fun invoke(composer: Composer, changed: Int) {
    if ((changed and 3) == 2 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(1473817240, changed, -1, "edu.alrizo.alrizo.ui.account.notificationsettings.ComposableSingletons\$NotificationSettingsComposableKt.lambda-2.<anonymous> (NotificationSettingsComposable.kt:124)")
      }

      // lambda_1 wraps NotificationSettingsPreviewContent.INSTANCE, so this Surface shows the
      // sample menu.
      Surface(content = `ComposableSingletons$NotificationSettingsComposableKt`.lambda_1)
      if (isTraceInProgress()) {
        traceEventEnd()
      }

    }
  }

  companion object {
    val INSTANCE: NotificationSettingsPreviewSurface = NotificationSettingsPreviewSurface()
  }
}
