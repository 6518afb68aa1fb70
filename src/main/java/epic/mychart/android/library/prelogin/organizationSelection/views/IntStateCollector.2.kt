package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helper class to collect int values and update the state.
 * 
 * @param state The mutable int state to update with each collected value.
 */
internal class IntStateCollector(private val state: MutableIntState) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Each emitted value replaces the previous one, so readers only see the latest value and
        // skip any earlier ones.
        state.intValue = value
    }
}
