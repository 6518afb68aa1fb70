/*
 * Renders one row of a lazy list from the item scope and an index. It reads the option at that
 * index and draws it as a GetCareOptionCard when primaryOption is true, or as a
 * GetCareSecondaryOption otherwise, passing the same onClick to both. Before drawing, it records
 * in the change bits whether the scope and index changed, so an unchanged row can be skipped.
 */
package edu.alrizo.alrizo.ui.appointments.getcare

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

class GetCareScreenComposableGetCareOptionsListLambdaLambdaInlinedItemsDefaultClosure4x3x4(
    val options: List<edu.alrizo.alrizo.ui.appointments.getcare.GetCareNavOption>,
    val onClick: (edu.alrizo.alrizo.ui.appointments.getcare.GetCareNavOption) -> Unit
) : Lambda<Unit>(4), (LazyItemScope, Int, Composer?, Int) -> Unit {
    @Composable
    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
        composer: Composer?,
        changed: Int
    ) {
        var changed = changed
        // When the caller left the scope bits unset, asks the composer whether the scope changed
        // and sets the matching bit.
        if (changed and 0x6 == 0) {
            changed = changed or if (composer!!.changed(lazyItemScope)) 0x4 else 0x2
        }
        if (changed and 0x30 == 0) {
            changed = changed or if (composer!!.changed(index)) 0x20 else 0x10
        }
        // Skips only when the combined bits show neither scope nor index changed and skipping is
        // allowed.
        if (changed and 0x93 == 0x92 && composer!!.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                changed,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            )
        }
        val option = options[index]
        composer!!.startReplaceGroup(-500405653)
        // Each branch opens its own replace group, so when an option switches between primary and
        // secondary, the row's content is replaced rather than reusing the other branch's slots.
        when (option.primaryOption) {
            true -> {
                composer.startReplaceGroup(2062069459)
                GetCareOptionCard(option, onClick, composer, 0)
                composer.endReplaceGroup()
            }

            false -> {
                composer.startReplaceGroup(2062071384)
                GetCareSecondaryOption(option, onClick, composer, 0)
                composer.endReplaceGroup()
            }
        }
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
