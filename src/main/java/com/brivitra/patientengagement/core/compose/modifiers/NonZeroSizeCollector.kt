package com.brivitra.patientengagement.core.compose.modifiers

import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards every emitted [IntSize] that is not [IntSize.Zero] to the downstream collector and drops the zero sizes.
 *
 * @param collector The downstream [FlowCollector].
 */
class NonZeroSizeCollector(private val collector: FlowCollector<IntSize>): FlowCollector<IntSize> {
    override suspend fun emit(value: IntSize) {
        // The initial IntSize.Zero, present before the first layout, is dropped so no work runs on
        // an unmeasured size.
        if (value != IntSize.Zero) {
            collector.emit(value)
        }
    }
}
