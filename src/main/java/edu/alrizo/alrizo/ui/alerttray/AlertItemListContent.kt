/*
 * Draws a given list of alert options as a vertical column of AlertItemView rows, packaged as an
 * object that Compose calls with a Composer and change flags. Each call either skips when nothing
 * changed or emits the column between optional trace markers, and every row's click is passed to
 * the companion's handler.
 */
package edu.alrizo.alrizo.ui.alerttray

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import edu.alrizo.alrizo.ui.navigation.MainNavigationList

class AlertItemListContent(
    private val alerts: List<MainNavigationList.AlertOption>
) : Function2<Composer, Int, Unit> {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(composer: Composer, changed: Int) {
        // When the low two change bits equal 2 and the composer allows skipping, the previous
        // output is kept; otherwise the body below runs.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2025458433,
                    changed,
                    -1,
                    "edu.alrizo.alrizo.ui.alerttray.AlertsItemScreenPreview.<anonymous>.<anonymous> (AlertItemComposable.kt:143)"
                )
            }

            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Rows follow list order; an empty list gives an empty column.
                alerts.forEach { alert ->
                    AlertItemView(
                        item = alert,
                        onItemClick = { option ->
                            onAlertOptionSelected(option)
                        }
                    )
                }
            }

            // Closes the trace event opened above, under the same tracing check.
            if (isTraceInProgress()) traceEventEnd()
        }
    }

    companion object {
        // The preview ignores selection.
        fun onAlertOptionSelected(option: MainNavigationList.AlertOption) {
        }
    }
}
