/*
 * Holds one composable wrapper for each account preview body, with tracking turned off. Each
 * wrapper uses the same key that its body passes to traceEventStart.
 */
package edu.alrizo.alrizo.ui.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$AccountComposableKt` {
  val lambda_1: @Composable () -> Unit = composableLambdaInstance(867073357, false, AccountPreviewContent.INSTANCE) as @Composable () -> Unit
  val lambda_2: @Composable () -> Unit = composableLambdaInstance(152608328, false, AccountPreviewSurface.INSTANCE) as @Composable () -> Unit
}
