package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Custom [FlowCollector] that updates the given [state] for each emitted int value.
 */
internal class IntStateCollector(private val state: MutableIntState) : FlowCollector<Int> {

    /**
     * Each emitted int overwrites the state, so collectors see only the latest value and earlier
     * emissions are not kept.
     */
    override suspend fun emit(value: Int) {
        updateValue(value)
    }

    private fun updateValue(value: Int) {
        state.intValue = value
    }
}
