/*
 * Places the account preview content inside a Material 3 Surface. lambda_2 of the singleton holder
 * wraps INSTANCE, and invoking it composes lambda_1, which runs AccountPreviewContent.
 */
package edu.alrizo.alrizo.ui.account

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class AccountPreviewSurface : Function2<Composer, Int, Unit> {
  @Composable
  @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
  override fun invoke(composer: Composer, changed: Int) {
    // The skip rule is the same as in the content: the body is skipped only when the low two bits
    // of changed equal 2 and the composer can skip.
    if ((changed and 3) == 2 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(152608328, changed, -1, "edu.alrizo.alrizo.ui.account.ComposableSingletons\$AccountComposableKt.lambda-2.<anonymous> (AccountComposable.kt:226)")
      }

      Surface(content = `ComposableSingletons$AccountComposableKt`.lambda_1)
      if (isTraceInProgress()) {
        traceEventEnd()
      }

    }
  }

  companion object {
    val INSTANCE: AccountPreviewSurface = AccountPreviewSurface()
  }
}
