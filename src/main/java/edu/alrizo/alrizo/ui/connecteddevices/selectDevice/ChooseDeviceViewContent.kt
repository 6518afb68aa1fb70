/*
 * Composable content that draws ChooseDeviceViewCompose from the model's chooseDeviceData each
 * time it runs.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import androidx.compose.runtime.Composable

internal class ChooseDeviceViewContent(private val model: ChooseDeviceViewModel) :
        @Composable
        () -> Unit {
    @Composable
    override fun invoke() {
        ChooseDeviceViewCompose(model.chooseDeviceData)
    }
}
