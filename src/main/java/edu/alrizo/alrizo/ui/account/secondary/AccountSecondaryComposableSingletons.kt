/*
 * Holds the two cached composable lambdas for the secondary account previews: lambda1 draws the
 * sample menu, and lambda2 draws it inside a Surface through AccountSecondarySurfaceLambda.
 */
package edu.alrizo.alrizo.ui.account.secondary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambda instances used by the previews.
@JvmField
internal val lambda1: @Composable () -> Unit =
    composableLambdaInstance(1913858413, false, AccountSecondaryPreviewContent) as (@Composable () -> Unit)

@JvmField
internal val lambda2: @Composable () -> Unit =
    composableLambdaInstance(-305755096, false, AccountSecondarySurfaceLambda) as (@Composable () -> Unit)
