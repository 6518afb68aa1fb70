/*
 * Composable content that draws ScreenHeader for the given ChooseDeviceData each time it runs.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import androidx.compose.runtime.Composable

internal class ScreenHeaderContent(private val data: ChooseDeviceData) :
        @Composable
        () -> Unit {
    @Composable
    override fun invoke() {
        ScreenHeader(data)
    }
}
