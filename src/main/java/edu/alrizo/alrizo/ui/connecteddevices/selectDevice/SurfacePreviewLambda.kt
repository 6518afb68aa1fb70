/*
 * Wraps the choose-device preview, lambda_2, in a Material Surface so that it draws on a surface
 * background.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal val SurfacePreviewLambda: @Composable () -> Unit =
    { Surface(content = ChooseDeviceComposeSingletons.lambda_2) }
