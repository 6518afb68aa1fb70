package com.brivitra.patientengagement.core.compose.modifiers

import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * An IntSize [Flow] that only passes non-zero [IntSize] values on to its collectors.
 *
 * @param base The source [Flow] emitting [IntSize] values.
 */
class NonZeroSizeFlow(private val base: Flow<IntSize>): Flow<IntSize> {
    override suspend fun collect(collector: FlowCollector<IntSize>) {
        // Each collection wraps the downstream collector, so zero sizes are filtered before
        // anything downstream sees them.
        base.collect(NonZeroSizeCollector(collector))
    }
}
