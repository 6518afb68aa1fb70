/*
 * Holds the cached composable lambdas for the switch account previews: lambda1 draws the sample
 * account list, and lambda2 draws it inside a Surface via SwitchAccountSurfaceLambda.
 */
package edu.alrizo.alrizo.ui.account.switchAccount

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambda instances used by the previews.
@JvmField
internal val lambda1: @Composable () -> Unit =
    composableLambdaInstance(-1123618023, false, SwitchAccountPreviewContent) as (@Composable () -> Unit)

@JvmField
internal val lambda2: @Composable () -> Unit =
    composableLambdaInstance(1446341332, false, SwitchAccountSurfaceLambda) as (@Composable () -> Unit)
