/*
 * Supplies the content for a preview of the options list: it builds a fixed list and hands it to
 * GetCareOptionsList with a selection callback that does nothing. The callback is kept in the
 * composer's remembered slot, so recompositions reuse the same instance.
 */
package edu.alrizo.alrizo.ui.appointments.getcare

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class GetCareComposablePreviewContent(
    val primary: GetCareNavOption,
    val secondary: GetCareNavOption
) : (Composer?, Int) -> Unit {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(composer: Composer?, changed: Int) {
        // Skips the whole body when the change bits report no change and the composer allows
        // skipping, keeping the earlier output.
        if (changed and 0x3 == 0x2 && composer!!.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -554754582,
                changed,
                -1,
                "edu.alrizo.alrizo.ui.appointments.getcare.GetCareComposablePreview.<anonymous>.<anonymous> (GetCareScreenComposable.kt:150)"
            )
        }
        // Holds four entries, three primary and one secondary, so the preview shows a repeated
        // card layout.
        val options = listOf(primary, primary, primary, secondary)
        // Remembered no-op selection callback for the preview
        composer!!.startReplaceGroup(718792947)
        var remembered = composer.rememberedValue()
        // Composer.Empty marks a slot that was never written, so the lambda is created only on
        // first composition.
        if (remembered == Composer.Empty) {
            remembered = { _: GetCareNavOption -> }
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onOptionSelect = remembered as (GetCareNavOption) -> Unit
        composer.endReplaceGroup()
        GetCareOptionsList(
            options,
            onOptionSelect,
            composer,
            48
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
