/*
 * Holds fixed text-content lambdas for the card previews below, one per variant. Each fills the
 * width with 16 dp padding.
 */
package com.brivitra.patientengagement.core.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsMyChartCardKt {
    val `lambda-1`: @Composable () -> Unit = {
        MyChartText("Normal Card", Modifier.fillMaxWidth().padding(16.dp))
    }

    val `lambda-2`: @Composable () -> Unit = {
        MyChartText("Interactable Card", Modifier.fillMaxWidth().padding(16.dp))
    }
}
