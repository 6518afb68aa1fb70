/*
 * Shows a peripheral's strip text as a small centred label, using the extra-small body style and
 * padding of 4 dp at the sides and 2 dp at the top and bottom.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.theme.mcSansBodyXsmall

class StripTextContent(
    private val peripheral: Peripheral,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The text is formatted with the context read from LocalContext during composition.
        Text(
            text = peripheral.stripText.format(LocalContext.current),
            modifier = Modifier.padding(start = 4.dp, top = 2.dp, end = 4.dp, bottom = 2.dp),
            style = MaterialTheme.typography.mcSansBodyXsmall,
            textAlign = TextAlign.Center,
        )
    }
}
