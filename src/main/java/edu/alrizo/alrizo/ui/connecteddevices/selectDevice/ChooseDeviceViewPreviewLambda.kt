/*
 * Renders ChooseDeviceViewCompose from ChooseDeviceViewModel.mockDataObject instead of live state;
 * ChooseDeviceComposeSingletons exposes it as lambda_2.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import androidx.compose.runtime.Composable

internal val ChooseDeviceViewPreviewLambda: @Composable () -> Unit =
    {
      ChooseDeviceViewCompose(
        deviceData =
          ChooseDeviceViewModel.mockDataObject,
      )
    }
