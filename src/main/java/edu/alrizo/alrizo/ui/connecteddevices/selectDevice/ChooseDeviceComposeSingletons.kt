/*
 * Builds three composable lambdas once, when the object is initialized, so every composition
 * reuses the same instances: the Continue button label, the choose-device preview, and that
 * preview wrapped in a Surface.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambda instances used by the choose-device screen and its preview.
internal object ChooseDeviceComposeSingletons {

  /**
   * The RowScope receiver lets it fill a button's content slot, and each of the three lambdas has
   * its own group key.
   */
  internal val lambda_1: @Composable RowScope.() -> Unit = composableLambdaInstance(
    -945868075, false, ContinueButtonLambda
  ) as @Composable RowScope.() -> Unit

  internal val lambda_2: @Composable () -> Unit = composableLambdaInstance(
    -1014823192, false, ChooseDeviceViewPreviewLambda
  ) as @Composable () -> Unit

  internal val lambda_3: @Composable () -> Unit = composableLambdaInstance(
    -1394005725, false, SurfacePreviewLambda
  ) as @Composable () -> Unit
}
