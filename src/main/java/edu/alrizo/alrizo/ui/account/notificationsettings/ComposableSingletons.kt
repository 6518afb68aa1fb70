/*
 * Keeps one shared composable wrapper for each notification settings preview body. lambda_2 is the
 * Surface layer and lambda_1 is the content it composes, and each key equals its body's trace key.
 */
package edu.alrizo.alrizo.ui.account.notificationsettings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$NotificationSettingsComposableKt` {
  val lambda_1: @Composable () -> Unit = composableLambdaInstance(-1490832077, false, NotificationSettingsPreviewContent.INSTANCE) as @Composable () -> Unit
  val lambda_2: @Composable () -> Unit = composableLambdaInstance(1473817240, false, NotificationSettingsPreviewSurface.INSTANCE) as @Composable () -> Unit
}
