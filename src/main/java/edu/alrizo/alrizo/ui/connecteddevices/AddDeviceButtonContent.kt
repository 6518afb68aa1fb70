/*
 * Renders the add-device button's label as text inside a row, in the theme's primary text-button
 * color and small button typography.
 */
package edu.alrizo.alrizo.ui.connecteddevices

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.platform.LocalContext

import edu.alrizo.alrizo.theme.mcSansButtonSmall
import edu.alrizo.alrizo.theme.mds

class AddDeviceButtonContent(
    val data: YourDeviceScreenData
) : (RowScope, Composer, Int) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        // Reads the current Android Context from the composition locals through the given
        // composer.
        val context = composer.consume(LocalContext)
        // The label is used as a format pattern, with the Context as its only argument.
        Text(
            text = String.format(data.yourDevice.addDeviceLabel, context),
            color = MaterialTheme.mds.textButtonPrimary,
            style = MaterialTheme.typography.mcSansButtonSmall
        )
    }
}
